/*
 * Shows a dialog listing the activities that can handle an empty "mailto:" send intent, sorted by
 * display label, and opens the app the user taps. onCreateDialog queries the package manager,
 * wraps each match in an AppListState, adds it to the adapter and inflates the dialog view. The
 * click listener reads the checkbox from that same inflated view and, if it is ticked, saves the
 * tapped row's package and class names through MyPreference before launching. The listener relies
 * on adapter and dView having been set by onCreateDialog first.
 */
package net.obvonix.android.simplehomebeta.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obvonix.android.simplehomebeta.R;
import net.obvonix.android.simplehomebeta.adapter.DialogAppListAdapter;
import net.obvonix.android.simplehomebeta.liststate.AppListState;
import net.obvonix.android.simplehomebeta.preference.MyPreference;

public class MailerListDialogFragment extends DialogFragment {

	/**
	 * Shared between onCreateDialog, which fills it, and the click listener, which maps a tapped
	 * position back to its AppListState.
	 */
	DialogAppListAdapter adapter;
	/**
	 * Kept so the click listener can find the "set default" checkbox inside the dialog's content
	 * view.
	 */
	View dView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		PackageManager pm = getActivity().getPackageManager();
		List<AppListState> dialog_applist = new ArrayList<AppListState>();
		adapter = new DialogAppListAdapter(getActivity(),
				R.layout.list_dialog_app, dialog_applist);

		// A "mailto:" URI with no address matches apps that register for composing mail without
		// supplying a recipient.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
		// Sorts the result list in place by each activity's user-visible label, so rows appear
		// alphabetically.
		Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));

		// One row is added per resolved activity, so a package exposing two matching activities
		// appears twice.
		for (ResolveInfo info : list) {
			AppListState state = new AppListState();
			state.setAppTitle(info.activityInfo.loadLabel(pm).toString());
			state.setDrawable(info.activityInfo.loadIcon(pm));
			state.setAppPackageName(info.activityInfo.packageName);
			state.setAppClassName(info.activityInfo.name);
			adapter.add(state);
			Log.v("test", info.activityInfo.packageName);
		}

		dView = getActivity().getLayoutInflater().inflate(
				R.layout.layout_app_dialog, null, false);
		ListView listView = (ListView) dView
				.findViewById(R.id.appDialog_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(onItemClickListener);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.select_mailer);
		builder.setView(dView);
		return builder.create();
	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			/*
			 * Check whether check box is checked. If the box is checked, It
			 * means user need to set default mailer app.
			 */
			CheckBox checkBox = (CheckBox) dView
					.findViewById(R.id.appDialog_check_default);
			// The checkbox state is read at tap time, so ticking it after the list is shown still
			// counts.
			if (checkBox.isChecked()) {
				MyPreference pref = new MyPreference(getActivity());
				pref.setMailerPackageName(adapter.getItem(position)
						.getAppPackageName());
				pref.setMailerClassName(adapter.getItem(position)
						.getAppClassName());
				pref.setDefaultMailer(true);
			}

			Log.v("contacts", "className: "
					+ adapter.getItem(position).getAppClassName());
			Log.v("contacts", "packageName: "
					+ adapter.getItem(position).getAppPackageName());
			PackageManager pm = getActivity().getPackageManager();
			// Launches the package's launcher entry, not the stored activity class;
			// getLaunchIntentForPackage returns null when the package has no launcher activity.
			Intent intent = pm.getLaunchIntentForPackage(adapter
					.getItem(position).getAppPackageName());
			if (intent != null) startActivity(intent);
			// Dismisses in every case, including when nothing could be launched.
			MailerListDialogFragment.this.dismiss();
		}
	};
}
