/*
 * Lists the stored groups and lets the user add, rename, delete or open a group for editing.
 * onCreate reads the groups from GroupDB into list and hands that list to ManageGroupListAdapter.
 * Each later change either edits list in place (delete) or refills it from GroupDB
 * (updateGroupList, run when EditGroupActivity returns), then notifies the adapter. Adding and
 * renaming go through AddGroupDialogFragment shown under the tag "", and onFinishEditDialog finds
 * the dialog again by that same tag.
 */
package net.obvonix.android.simplehomebeta;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.List;

import net.obvonix.android.simplehomebeta.adapter.ManageGroupListAdapter;
import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.databases.GroupDB;
import net.obvonix.android.simplehomebeta.fragment.AddGroupDialogFragment;
import net.obvonix.android.simplehomebeta.properties.Group;

public class GroupManagementActivity extends FragmentActivity implements
		AddGroupDialogFragment.EditNameDialogListener {

	/**
	 * Created in onCreate over list; the listeners read groups back through it by list position.
	 */
	ManageGroupListAdapter adapter;
	/**
	 * The same List object that onCreate gives the adapter; after onCreate it is only filled in
	 * place, never reassigned.
	 */
	List<Group> list;

	View.OnClickListener addGroupBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Opens the name dialog with only a title and false; the rename path below passes the
			// group's name and number and true instead.
			AddGroupDialogFragment dialogFragment = AddGroupDialogFragment
					.newInstance(
							getString(R.string.add_group),
							false);

			// The empty tag must match the one onFinishEditDialog looks up.
			dialogFragment.show(getSupportFragmentManager(), "");

		}
	};

	View.OnClickListener backBtnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	AdapterView.OnItemClickListener onGroupItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The group's number, not its list position, tells EditGroupActivity which group to
			// load.
			int No = ((Group) adapter.getItem(position)).getNo();
			Intent intent = new Intent(GroupManagementActivity.this,
					EditGroupActivity.class);
			intent.putExtra("editNo", No);
			// Request code 0; onActivityResult ignores it and reloads the list after any return.
			startActivityForResult(intent, 0);
		}

	};

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					GroupManagementActivity.this);
			// The order of these items fixes the indexes handled below: 0 renames, 1 deletes.
			CharSequence[] menuItems = { getString(R.string.edit),
					getString(R.string.delete) };
			builder.setItems(menuItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// 編集
					case 0:

						// Name and number are read through the captured final position, so the
						// dialog is filled from the group that was long-pressed.
						AddGroupDialogFragment dialogFragment = AddGroupDialogFragment
								.newInstance(
										getString(R.string.edit_group_name),
										((Group) adapter.getItem(position)).getName(),
										((Group) adapter.getItem(position)).getNo(),
										true);

						dialogFragment.show(getSupportFragmentManager(), "");

						break;

					// 削除
					case 1:
						// A second, confirming dialog; nothing is deleted unless the user answers
						// yes.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								GroupManagementActivity.this);
						builder.setTitle(getString(R.string.confirmation));
						builder.setMessage(R.string.delete_really);

						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Deletes the group row and then its app rows, both keyed
										// by the same number. The number is read through the
										// adapter before list.remove(position), because after
										// removal a different group sits at position.
										GroupDB.delete(
												GroupManagementActivity.this,
												((Group) adapter.getItem(position)).getNo());

										GroupAppsDB.delete(
												GroupManagementActivity.this,
												((Group) adapter.getItem(position)).getNo());

										list.remove(position);

										adapter.notifyDataSetChanged();

										Toast toast = Toast
												.makeText(
														GroupManagementActivity.this,
														getString(R.string.has_been_deleted),
														Toast.LENGTH_SHORT);
										toast.show();

									}
								});

						// A null listener lets the no button just close the dialog.
						builder.setNegativeButton(getString(R.string.no), null);
						builder.create().show();
						break;

					default:
						break;
					}
				}
			});
			builder.create().show();

			// True consumes the long click, so lifting the finger opens no editor.
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_management);

		Button backBtn = (Button) findViewById(R.id.groupManageBtn_back);
		backBtn.setOnClickListener(backBtnOnClickListener);

		Button addGroupBtn = (Button) findViewById(R.id.groupManageBtn_addGroup);
		addGroupBtn.setOnClickListener(addGroupBtnOnClickListener);

		ListView grouplist = (ListView) findViewById(R.id.gmBtn_grouplist);
		// The empty view stands in for the list when GroupDB returns no groups.
		grouplist.setEmptyView(findViewById(R.id.gmEmptyView_grouplist));
		grouplist.setOnItemClickListener(onGroupItemClickListener);
		grouplist.setOnItemLongClickListener(onItemLongClickListener);
		grouplist.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		grouplist.setDivider(null);

		list = GroupDB.read(this);
		adapter = new ManageGroupListAdapter(this, list);
		grouplist.setAdapter(adapter);

		// Opening slide animation; onPause sets the matching closing pair, so leaving the screen
		// animates the other way.
		overridePendingTransition(R.anim.open_enter_bottom_to_top,
				R.anim.open_exit_bottom_to_top);
	}

	@Override
	public void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.close_enter_bottom_to_top,
				R.anim.close_exit_bottom_to_top);
	}

	/**
	 * Clears and refills list rather than assigning tmpList to it, so the object the adapter was
	 * built with is the one that changes; then redraws.
	 */
	public void updateGroupList() {
		List<Group> tmpList = GroupDB.read(this);
		list.clear();
		for (Group group : tmpList) {
			list.add(group);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * The name dialog's Done key presses the open dialog's own button, so both give the same
	 * result in the mode the dialog was opened in.
	 */
	@Override
	public void onFinishEditDialog(String inputText) {
		// Finds the open name dialog by the empty tag that both show calls use.
		DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("");
		((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		// Reloads whatever the result, since a group created before its editor opened is stored
		// even when the editor is left without saving.
		updateGroupList();

	}

}
