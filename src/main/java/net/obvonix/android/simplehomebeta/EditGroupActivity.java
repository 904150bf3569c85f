/*
 * Lets the user choose which launcher activities belong to one group, whose number arrives in the
 * "editNo" extra. LoadAppsTask lists every launcher activity sorted by label, ticks the ones
 * stored for the group in GroupAppsDB and moves them to the top. eglist is the adapter's backing
 * list and is refilled on the UI thread. Saving replaces the group's stored entries with the
 * ticked ones and returns RESULT_OK. The search bar filters the list through the adapter's filter,
 * and filter mode is on while a query is present.
 */
package net.obvonix.android.simplehomebeta;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.widget.SearchView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.obvonix.android.simplehomebeta.adapter.EditGroupListAdapter;
import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.liststate.EditGroupAppListState;
import net.obvonix.android.simplehomebeta.properties.GroupApps;

public class EditGroupActivity extends SherlockActivity {

	private List<EditGroupAppListState> eglist;
	private ListView listView;
	private EditGroupListAdapter adapter;
	private SearchView searchView;
    /**
     * Number of the group being edited, read from the "editNo" extra. -1 means the extra was
     * absent.
     */
    private int edit_groupNo;

    View.OnClickListener backOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			EditGroupActivity.this.finish();
		}
	};
	View.OnClickListener saveOnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// チェックが入ったアプリを追加
			List<GroupApps> galist = new ArrayList<GroupApps>();
			// Scans the whole of eglist, including apps a search has hidden from the rows.
			for(EditGroupAppListState state : eglist){
				if (state.isChecked()) {
					GroupApps app = new GroupApps();
					app.setGroupId(edit_groupNo);
					app.setClassName(state.getAppClassName());
					app.setPackageName(state.getAppPackageName());
					galist.add(app);
				}
			}
			// Deleting first removes the group's old rows, so apps that are no longer ticked do
			// not remain stored.
			GroupAppsDB.delete(EditGroupActivity.this, edit_groupNo);
			GroupAppsDB.add(EditGroupActivity.this, galist);
			// RESULT_OK tells the calling activity that the group was saved.
			EditGroupActivity.this.setResult(Activity.RESULT_OK);
			EditGroupActivity.this.finish();
			Toast.makeText(EditGroupActivity.this,
					getString(R.string.saved), Toast.LENGTH_SHORT).show();

		}
	};
	View.OnClickListener searchOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			findViewById(R.id.editGroup_actionBar_main).setVisibility(View.GONE);
			View searchBar = findViewById(R.id.editGroup_actionBar_search);
			searchBar.setVisibility(View.VISIBLE);
			
			SearchView searchView = (SearchView)findViewById(R.id.editGroup_searchView);
			searchView.setIconifiedByDefault(false);
			searchView.requestFocus();
	        
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	};
	View.OnClickListener closeOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			//SearchView disappearer
			View searchBar = findViewById(R.id.editGroup_actionBar_search);
			searchBar.setVisibility(View.GONE);
			
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(searchBar.findViewById(R.id.editGroup_searchView).getWindowToken(), 0);
			
			View actionBar = findViewById(R.id.editGroup_actionBar_main);
			actionBar.setVisibility(View.VISIBLE);
			// Clearing the query and filtering with an empty keyword restores the list when the
			// search bar closes.
			searchView.setQuery("", false);
			setFilter("");
		}
	};
	SearchView.OnQueryTextListener searchOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
		@Override
		public boolean onQueryTextChange(String newText) {
			// Filter mode follows whether a query is present. An empty query also clears the
			// ListView's own text filter.
			if (TextUtils.isEmpty(newText)) {
				listView.clearTextFilter();
				adapter.setFilterMode(false);
				setFilter("");
            } else {
                setFilter(newText);
                adapter.setFilterMode(true);
            }
			return true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_edit_group);

        Intent intent = getIntent();
        // -1 is the default when the intent carries no "editNo" extra.
        edit_groupNo = intent.getIntExtra("editNo", -1);
        if (edit_groupNo == -1) {
        	Toast.makeText(this, "", Toast.LENGTH_SHORT).show();
        	finish();
        }
        listView = (ListView)findViewById(R.id.editGroupLiV_applist);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setDivider(null);
        eglist = new ArrayList<EditGroupAppListState>();
        adapter = new EditGroupListAdapter(this,
                R.layout.list_edit_group_app_list, eglist);
        listView.setAdapter(adapter);
        // Enables text filtering on the ListView, which clearTextFilter in the query listener acts
        // on.
        listView.setTextFilterEnabled(true);

        searchView = (SearchView)findViewById(R.id.editGroup_searchView);
        searchView.setOnQueryTextListener(searchOnQueryTextListener);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.search_app));
        
        // The task fills eglist later on the UI thread. Until then the list is hidden behind the
        // progress view.
        LoadAppsTask appsTask = new LoadAppsTask();
        appsTask.execute();
        

        Button btn_back = (Button)findViewById(R.id.editGroupBtn_back);
        btn_back.setOnClickListener(backOnClickListener);
        Button btn_save = (Button)findViewById(R.id.editGroupBtn_save);
        btn_save.setOnClickListener(saveOnClickListener);
        Button closeBtn = (Button)findViewById(R.id.editGroupBtn_close);
        closeBtn.setOnClickListener(closeOnClickListener);
        Button btn_search = (Button)findViewById(R.id.editGroupBtn_search);
        btn_search.setOnClickListener(searchOnClickListener);
        
		this.overridePendingTransition(R.anim.open_enter_bottom_to_top, R.anim.open_exit_bottom_to_top);
	}
	@Override
	public void onPause() {
		super.onPause();

		this.overridePendingTransition(R.anim.close_enter_bottom_to_top, R.anim.close_exit_bottom_to_top);
	}
	
	/**
	 * Shows the progress view around the filter call and shows the list again before returning.
	 */
	public void setFilter(String keyword) {
		View mainView = findViewById(R.id.editGroupLiV_applist);
		View progress = findViewById(R.id.editGroup_progress);
		mainView.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
        
		Filter filter = ((Filterable)listView.getAdapter()).getFilter();
		filter.filter(keyword);
		
		mainView.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
	}
	private class LoadAppsTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Found in onPreExecute and reused in onPostExecute, both of which run on the UI thread.
		 */
		private View mainView, progress;
		private final List<EditGroupAppListState> loaded = new ArrayList<EditGroupAppListState>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mainView = findViewById(R.id.editGroupLiV_applist);
			progress = findViewById(R.id.editGroup_progress);
			mainView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
	        PackageManager pm = getPackageManager();
	        Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_LAUNCHER);
	        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
	        EditGroupAppListState state;
	        
	        // Sorts by loaded label. The ticked apps keep this label order after they are moved to
	        // the top.
	        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
	
			// Stored entries for this group. They are matched below by class name only, not by
			// package name.
			List<GroupApps> groupApps = GroupAppsDB.read(EditGroupActivity.this, edit_groupNo);
			List<EditGroupAppListState> checkedlist = new ArrayList<EditGroupAppListState>();
	        for (ResolveInfo info : list) {
	        	state = new EditGroupAppListState();
	        	state.setAppTitle(info.activityInfo.loadLabel(pm).toString());
	        	state.setDrawable(info.activityInfo.loadIcon(pm));
	        	state.setAppPackageName(info.activityInfo.packageName);
	        	state.setAppClassName(info.activityInfo.name);
	        	state.setChecked(false);
	        	for (GroupApps app : groupApps) {
	        		if (app.getClassName().equals(info.activityInfo.name)) {
	        			state.setChecked(true);
	        			// Inserting at the front reverses checkedlist, and inserting each entry at
	        			// the front of the list below reverses it again. Checked A, B, C in label
	        			// order become C, B, A here, and end up as A, B, C at the top of the list.
	        			checkedlist.add(0, state);
	        			break;
	        		}
	        	}
	        	// Unticked apps are added in label order below the ticked block.
	        	if (!state.isChecked()){
	        		loaded.add(state);
	        	}
	        }
	        // Skipped when the group has no stored matches, which leaves the list purely in label
	        // order.
	        if (checkedlist.size() > 0) {
	        	for (EditGroupAppListState checkedstate : checkedlist) {
	        		loaded.add(0, checkedstate);
	        	}
	        }
	        return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// doInBackground always returns true, so the list is always shown here. The entries
			// gathered off the UI thread replace the list's contents here, on it.
			if (result) {
				eglist.clear();
				eglist.addAll(loaded);
				mainView.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
