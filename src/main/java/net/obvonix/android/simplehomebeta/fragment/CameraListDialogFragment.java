/*
 * Lists every activity that answers the image-capture intent, sorted by label, in a dialog with a
 * "default" checkbox. Tapping an entry saves that app as the default camera in MyPreference when
 * the box is checked, logs its class and package, opens the app's launcher entry and closes the
 * dialog. onCreateDialog fills the adapter and the dView field, and the click listener reads both
 * by list position. Unlike the clock and calendar pickers, the launch here is a plain
 * startActivity with no result requested.
 */
package net.obvonix.android.simplehomebeta.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Log;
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

public class CameraListDialogFragment extends DialogFragment {

	/**
	 * Rows for the dialog list; a tapped position is mapped back to its package and class here.
	 */
	DialogAppListAdapter adapter;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		PackageManager pm = getActivity().getPackageManager();
		List<AppListState> dialog_applist = new ArrayList<>();
		adapter = new DialogAppListAdapter(getActivity(), R.layout.list_dialog_app, dialog_applist);

		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		// CATEGORY_DEFAULT keeps the list to activities that implicit intents can start; the flags
		// of 0 below add no further filtering.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		// Sorted by each activity's loaded label, so rows appear alphabetically.
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
		for (ResolveInfo info : list) {
			AppListState state = new AppListState();
			state.setAppTitle(info.activityInfo.loadLabel(pm).toString());
			state.setDrawable(info.activityInfo.loadIcon(pm));
			state.setAppPackageName(info.activityInfo.packageName);
			state.setAppClassName(info.activityInfo.name);
			adapter.add(state);
			// Writes each matched package to the verbose log.
			Log.v("test", info.activityInfo.packageName);
		}

		dView = getActivity().getLayoutInflater().inflate(R.layout.layout_app_dialog, null, false);
		ListView listView = (ListView) dView.findViewById(R.id.appDialog_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_camera);
		builder.setView(dView);
		return builder.create();
	}

	private OnItemClickListener onItemClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
			// Looked up on each click so the checkbox's state at the moment of the tap is used.
			CheckBox checkBox = (CheckBox) dView.findViewById(R.id.appDialog_check_default);
			if (checkBox.isChecked()) {
				// デフォルトカメラ設定
				MyPreference pref = new MyPreference(getActivity());
				pref.setCameraPackageName(adapter.getItem(position).getAppPackageName());
				pref.setCameraClassName(adapter.getItem(position).getAppClassName());
				pref.setDefaultCamera(true);
			}

			Log.v("camera", "className: " + adapter.getItem(position).getAppClassName());
			Log.v("camera", "packageName: " + adapter.getItem(position).getAppPackageName());
			PackageManager pm = getActivity().getPackageManager();
			// Opens the app's launcher entry rather than its capture activity; the class name is
			// only saved as a preference.
			Intent intent = pm.getLaunchIntentForPackage(adapter.getItem(position).getAppPackageName());
			// Null when the package has no launcher activity; then nothing starts, but the dialog
			// still closes.
			if (intent != null) CameraListDialogFragment.this.startActivity(intent);
			CameraListDialogFragment.this.dismiss();
		}
	};

	/**
	 * Inflated dialog content, set in onCreateDialog and read by the click listener to find the
	 * checkbox.
	 */
	View dView;
}
