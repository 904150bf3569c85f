/*
 * Lists every activity that handles the set-alarm intent, sorted by label, in a dialog with a
 * "default" checkbox. Tapping an entry saves that app as the default clock in MyPreference when
 * the box is checked, then launches the app's launcher entry and closes the dialog. onCreateDialog
 * fills the adapter and the dView field, and the click listener reads both by list position, so it
 * depends on onCreateDialog having run first.
 */
package net.obvonix.android.simplehomebeta.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.AlarmClock;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.adapter.DialogAppListAdapter;
import net.obvonix.android.simplehomebeta.liststate.AppListState;
import net.obvonix.android.simplehomebeta.preference.MyPreference;

public class AlarmClockListDialogFragment extends DialogFragment {

	/**
	 * Rows for the dialog list; the click listener maps a tapped position back to its package and
	 * class through this adapter.
	 */
	DialogAppListAdapter adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PackageManager pm = getActivity().getPackageManager();
		List<AppListState> dialog_applist = new ArrayList<>();
		adapter = new DialogAppListAdapter(getActivity(), R.layout.list_dialog_app, dialog_applist);

		Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
		// Flag 0 adds no extra matching; with no matching apps the dialog opens with an empty
		// list.
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// DisplayNameComparator orders by each activity's loaded label, so rows appear
		// alphabetically by name.
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo info : list) {
			AppListState state = new AppListState();
			state.setAppTitle(info.activityInfo.loadLabel(pm).toString());
			state.setDrawable(info.activityInfo.loadIcon(pm));
			state.setAppPackageName(info.activityInfo.packageName);
			// The class name is only saved as a preference; the launch below uses the package
			// alone.
			state.setAppClassName(info.activityInfo.name);
			adapter.add(state);
		}

		dView = getActivity().getLayoutInflater().inflate(R.layout.layout_app_dialog, null, false);
		ListView listView = (ListView) dView.findViewById(R.id.appDialog_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_clock);
		builder.setView(dView);
		return builder.create();
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Looked up on each click so the checkbox's state at the moment of the tap is used.
			CheckBox checkBox = (CheckBox) dView.findViewById(R.id.appDialog_check_default);
			if (checkBox.isChecked()) {
				// デフォルトクロック設定
				MyPreference pref = new MyPreference(getActivity());
				pref.setClockPackageName(adapter.getItem(position).getAppPackageName());
				pref.setClockClassName(adapter.getItem(position).getAppClassName());
				pref.setDefaultClock(true);
			}

			// Null when the package has no launcher activity; then nothing starts, but the dialog
			// still closes.
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(adapter.getItem(position).getAppPackageName());
			if (intent != null) AlarmClockListDialogFragment.this.startActivityForResult(intent, 0);
			AlarmClockListDialogFragment.this.dismiss();
		}
	};

	/**
	 * Inflated dialog content, set in onCreateDialog and read by the click listener to find the
	 * checkbox.
	 */
	View dView;
}
