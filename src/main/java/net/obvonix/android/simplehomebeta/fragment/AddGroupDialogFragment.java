/*
 * Shows a dialog with one single-line text field for naming a group, used both to create a group
 * and to rename one. newInstance stores the title, an optional prefill text, the group number and
 * an edit-mode flag in the argument bundle, and onCreateDialog and the positive-button listener
 * read them back. In create mode the positive button inserts the group through GroupDB, reads the
 * newest group number and opens EditGroupActivity on it. In edit mode it updates the group given
 * by groupNo, has GroupManagementActivity refresh its list and shows a toast. The keyboard's Done
 * key skips GroupDB and passes the text to the host through EditNameDialogListener.
 */
package net.obvonix.android.simplehomebeta.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.obvonix.android.simplehomebeta.EditGroupActivity;
import net.obvonix.android.simplehomebeta.GroupManagementActivity;
import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.databases.GroupDB;

public class AddGroupDialogFragment extends DialogFragment implements TextView.OnEditorActionListener {
	/**
	 * The name field, set in onCreateDialog and read by both the Done handler and the positive
	 * button, so it is null until the dialog has been built.
	 */
	EditText input;

	/**
	 * Callback the host activity implements to receive the typed text on the Done-key path.
	 */
	public interface EditNameDialogListener {
		void onFinishEditDialog(String inputText);
	}

	/**
	 * Kept empty and public so the framework can recreate the fragment; every setting travels in
	 * the arguments bundle instead.
	 */
	public AddGroupDialogFragment() {
	}

	/**
	 * Leaves out inputText and groupNo, so the field starts empty and a later getInt("groupNo")
	 * would give 0.
	 */
	public static AddGroupDialogFragment newInstance(String title, boolean editMode){
		AddGroupDialogFragment fragment = new AddGroupDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putBoolean("editMode", editMode);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * Prefills the field with inputText; groupNo is read only when editMode is true.
	 */
	public static AddGroupDialogFragment newInstance(String title, String inputText, int groupNo, boolean editMode){
		AddGroupDialogFragment fragment = new AddGroupDialogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("inputText", inputText);
		bundle.putInt("groupNo", groupNo);
		bundle.putBoolean("editMode", editMode);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_name, null);
		input = (EditText) view.findViewById(R.id.fragment_edit_input);
		input.setSingleLine(true);
		input.setHint(R.string.enter_group_name);
		// Null when built with the two-argument newInstance. selectAll makes the first keystroke
		// replace the old name.
		String inputText = getArguments().getString("inputText");
		if (inputText != null) {
			input.setText(inputText);
			input.selectAll();
		}

		String title = getArguments().getString("title");
		input.requestFocus();
		input.setOnEditorActionListener(this);

		String positiveTxt;
		// The same editMode flag chooses the branch in positiveOnClickListener, so the label
		// always matches the action taken.
		if (getArguments().getBoolean("editMode")) {
			positiveTxt = getString(R.string.change);
		} else {
			positiveTxt = getString(R.string.create);
		}

		// A null listener on the negative button means Cancel only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
			.setTitle(title)
			.setView(view)
			.setPositiveButton(positiveTxt, positiveOnClickListener)
			.setNegativeButton(getString(R.string.cancel), null)
			.create();
		// Together with requestFocus above, this makes the soft keyboard show as soon as the
		// dialog opens.
		dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		return dialog;
	}

	/**
	 * The Done key hands the text to the host activity. The host activity must implement
	 * EditNameDialogListener or the cast throws ClassCastException.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Other editor actions return false so the default handling still runs.
		if (EditorInfo.IME_ACTION_DONE == actionId) {
			EditNameDialogListener activity = (EditNameDialogListener) getActivity();
			activity.onFinishEditDialog(input.getText().toString());
			this.dismiss();
			return true;
		}
		return false;
	}

	OnClickListener positiveOnClickListener = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			// Only an empty field is rejected; a name of only spaces passes this check.
			if (input.getText().length() > 0) {
				if (!getArguments().getBoolean("editMode")) {
					// A failed insert has already shown its message; no editor is opened.
					if (!GroupDB.add(getActivity(), input.getText().toString())) return;
					// Read only after a successful insert, so the editor opens on the group just
					// added.
					int lastestNo = GroupDB.read_lastest_no(getActivity());
					AddGroupDialogFragment.this.dismiss();
					// アプリ編集画面起動
					Intent intent = new Intent(getActivity(), EditGroupActivity.class);
					intent.putExtra("editNo", lastestNo);
					// Started from the fragment, so the result with request code 0 is routed back
					// to this fragment.
					AddGroupDialogFragment.this.startActivityForResult(intent, 0);
				} else {
					// In edit mode the host must be a GroupManagementActivity, or the cast on the
					// next line fails.
					GroupDB.update(getActivity(), getArguments().getInt("groupNo"), input.getText().toString());
					((GroupManagementActivity) getActivity()).updateGroupList();
					Toast.makeText(getActivity(), getString(R.string.group_name_was_changed), Toast.LENGTH_SHORT).show();
				}
			} else {
				// The name dialog's positive button closes that dialog by default, so this alert
				// is shown on its own, and the user has to reopen the name dialog to try again.
				new AlertDialog.Builder(getActivity()).setMessage(R.string.name_has_not_enterd).setPositiveButton("OK", null).create().show();
			}
		}
	};
}
