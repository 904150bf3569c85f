/*
 * Shows an app drawer: a list of launcher entries for one group chosen from a spinner, a bottom
 * bar that switches between buttons and a search field, and a clock updated every second. Picking
 * a spinner entry stores its position and group number in MyPreference and starts LoadAppsTask,
 * which empties and refills appList behind the shared adapter. appList is changed only in
 * UI-thread callbacks: the task's onPreExecute and onPostExecute. Returning from group management
 * calls updateSpinner, which rebuilds the group list and reloads the current group. Typing in the
 * search field runs the adapter's filter over the loaded apps.
 */
package net.obvonix.android.simplehomebeta;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.widget.SearchView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

import net.obvonix.android.simplehomebeta.adapter.AppListAdapter;
import net.obvonix.android.simplehomebeta.adapter.GroupListAdapter;
import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.databases.GroupDB;
import net.obvonix.android.simplehomebeta.library.Clock;
import net.obvonix.android.simplehomebeta.liststate.AppListState;
import net.obvonix.android.simplehomebeta.preference.MyPreference;
import net.obvonix.android.simplehomebeta.properties.Group;
import net.obvonix.android.simplehomebeta.properties.GroupApps;

public class DrawerActivity extends SherlockActivity {

	PackageManager pm;
	MyPreference pref;
	/**
	 * The adapter's backing list, created once in onCreate. LoadAppsTask clears and refills this
	 * same object instead of replacing it, so the adapter keeps pointing at the current data.
	 */
	List<AppListState> appList;
	/**
	 * Groups read from GroupDB, followed by an "All" entry with number -1. updateSpinner refills
	 * this list in place, so the spinner's adapter keeps the same object.
	 */
	List<Group> spinnerlist;
	AppListAdapter adapter;
	GroupListAdapter listAdapter;

	ListView listView;
	/**
	 * Runs Clock once a second and is cancelled in onDestroy.
	 */
	Timer timer;
	
	/**
	 * Both the position and the group number are stored. initSpinner restores the position, while
	 * updateSpinner matches by group number, because positions shift when groups are added or
	 * removed.
	 */
	private IcsAdapterView.OnItemSelectedListener spinnerOnItemSelectedListener = new IcsAdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(IcsAdapterView<?> parent, View view,
				int position, long id) {
			
			pref.setLastestSpinnerSelection(position);
			pref.setLastestSelectedGroup(((Group)listAdapter.getItem(position)).getNo());
			LoadAppsTask loadAppsTask = new LoadAppsTask();
			loadAppsTask.execute(((Group)listAdapter.getItem(position)).getNo());
		}
		@Override
		public void onNothingSelected(IcsAdapterView<?> parent) {
		}
	};
	
	private AdapterView.OnItemClickListener appListOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// In filter mode the adapter's rows may be a filtered subset, so the clicked item
			// comes from the adapter. Otherwise the position indexes appList directly.
			AppListState item = adapter.isFilterMode() ? adapter.getItem(position) : appList.get(position);
			// Launches the exact stored activity by package and class. FLAG_ACTIVITY_NEW_TASK
			// starts it in its own task.
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(item.getAppPackageName(), item.getAppClassName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	};
	
	private View.OnClickListener btnHomeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener btnSetWallpaperOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
			startActivity(Intent.createChooser(intent, getString(R.string.select_wallpaper)));
		}
	};
	
	private View.OnClickListener btnGroupManagementOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Must equal the constant in onActivityResult, which refreshes the spinner when this
			// request returns.
			final int REQUEST_GROUP_EDIT = 1;
			Intent intent = new Intent(DrawerActivity.this, GroupManagementActivity.class);
			startActivityForResult(intent, REQUEST_GROUP_EDIT);
		}
	};
	
	private View.OnClickListener changeSearchBarOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both the search and close buttons come here. changeSearchBar works out the direction
			// from which bottom bar is visible.
			ChangeSearchBarTask task = new ChangeSearchBarTask();
			task.execute();
		}
	};
	
	SearchView.OnQueryTextListener searchOnQueryTextListener = new SearchView.OnQueryTextListener() {
		@Override
		public boolean onQueryTextSubmit(String query) {
			return false;
		}
		@Override
		public boolean onQueryTextChange(String newText) {
			// An empty query clears the ListView's text filter and then filters with an empty
			// keyword.
			if (TextUtils.isEmpty(newText)) {
				listView.clearTextFilter();
				setFilter("");
            } else {
                setFilter(newText);
            }
			// Returning true marks the change as handled by this listener.
			return true;
		}
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_drawer);

        pm = getPackageManager();
        pref = new MyPreference(this);
        
        //アプリリスト
        listView = (ListView)findViewById(R.id.drawerLiV_appList);
        View emptyView = findViewById(R.id.drawerEmptyView_appList);
        listView.setEmptyView(emptyView);
        appList = new LinkedList<AppListState>();
        // The adapter receives appList itself, so a later clear, addAll and notifyDataSetChanged
        // update the rows.
        adapter = new AppListAdapter(getApplicationContext(), R.layout.list_app, appList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(appListOnItemClickListener);
        listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
        //区切り線無効
        listView.setDivider(null);
        
        //ボタン初期化
        initButton();
        
        //スピナー用グループリスト
        spinnerlist = GroupDB.read(this);
        // "All" goes last with number -1, which LoadAppsTask reads as every launcher activity.
        // With groups 3 and 7 stored, the spinner shows 3, 7, All at positions 0, 1, 2.
        spinnerlist.add(new Group(-1, getString(R.string.all)));
        // onCreate starts no LoadAppsTask itself. The first list is loaded through the spinner's
        // selection listener, which initSpinner installs.
        initSpinner(spinnerlist);

        SearchView searchView = (SearchView)findViewById(R.id.drawer_searchView);
        searchView.setOnQueryTextListener(searchOnQueryTextListener);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint(getString(R.string.search_app));
        
        TextView tv_date = (TextView)findViewById(R.id.drawerTeV_date);
        TextView tv_time = (TextView)findViewById(R.id.drawerTeV_time);
        Clock clock = new Clock(tv_time, tv_date);
        timer = new Timer();
        // Runs Clock with no delay and then every 1000 ms on the timer's thread until onDestroy
        // cancels it.
        timer.scheduleAtFixedRate(clock, 0, 1000);
        
        //アニメーション
		this.overridePendingTransition(R.anim.open_enter_bottom_to_top, R.anim.open_exit_bottom_to_top);
    }
	@Override
	public void onPause() {
		super.onPause();

		// Sets the closing animation used when the activity leaves, for example after the home
		// button calls finish.
		this.overridePendingTransition(R.anim.close_enter_bottom_to_top, R.anim.close_exit_bottom_to_top);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the clock's timer thread when the activity is destroyed.
		timer.cancel();
	}
	public void initButton() {
		Button btnSetWallpaper = (Button)findViewById(R.id.drawerBtn_setWallpaper);
        btnSetWallpaper.setOnClickListener(btnSetWallpaperOnClickListener);
        Button btnGroupManage = (Button)findViewById(R.id.drawerBtn_groupManagement);
        btnGroupManage.setOnClickListener(btnGroupManagementOnClickListener);
		Button btnHome = (Button)findViewById(R.id.drawerBtn_home);
		btnHome.setOnClickListener(btnHomeOnClickListener);
		
		Button btnSearch = (Button)findViewById(R.id.drawerBtn_search);
		btnSearch.setOnClickListener(changeSearchBarOnClickListener);
		Button btnClose = (Button)findViewById(R.id.drawerBtn_close);
		btnClose.setOnClickListener(changeSearchBarOnClickListener);
	}
	/**
	 * The listener is set before setSelection so that the selection reaches it. A stored position
	 * is used only if it fits the list: a saved 4 with three entries falls back to 0.
	 */
	public void initSpinner(List<Group> list) {
        listAdapter = new GroupListAdapter(this, list);
        IcsSpinner spinner = (IcsSpinner)findViewById(R.id.spinner_header);
        spinner.setAdapter(listAdapter);
        int lastestSelection = pref.getLastestSpinnerSelection();
        spinner.setOnItemSelectedListener(spinnerOnItemSelectedListener);
        if (listAdapter.getCount() > lastestSelection) {
        	spinner.setSelection(lastestSelection);
        }
        else {
        	spinner.setSelection(0);
        }
	}
	/**
	 * Refills spinnerlist in place, and notifyDataSetChanged on the same adapter picks up the
	 * change. The stored selection becomes the last selected group's new position, or the first
	 * entry if that group was deleted and was not "All" (-1).
	 */
	public void updateSpinner() {
		boolean isGroup = false;
		List<Group> tmplist = GroupDB.read(this);
		spinnerlist.clear();
		for (Group group : tmplist) {
			spinnerlist.add(group);
			if (!isGroup && group.getNo() == pref.getLastestSelectedGroup()) {
				isGroup = true;
				pref.setLastestSpinnerSelection(spinnerlist.size() - 1);
			}
		}
		spinnerlist.add(new Group(-1, getString(R.string.all)));
		
		if (!isGroup) {
			// "All" is always the last entry, so its position is size - 1. With two groups this is
			// position 2.
			if (-1 == pref.getLastestSelectedGroup()) pref.setLastestSpinnerSelection(spinnerlist.size() - 1);
			else {
				// If no groups remain, entry 0 is "All" itself, so -1 is stored as the group.
				pref.setLastestSelectedGroup(spinnerlist.get(0).getNo());
				pref.setLastestSpinnerSelection(0);
			}
		}
		listAdapter.notifyDataSetChanged();
		IcsSpinner spinner = (IcsSpinner)findViewById(R.id.spinner_header);
		// A changed position loads through onItemSelected; the same position is loaded here.
		if (spinner.getSelectedItemPosition() != pref.getLastestSpinnerSelection()) {
			spinner.setSelection(pref.getLastestSpinnerSelection());
		} else {
			LoadAppsTask loadAppsTask = new LoadAppsTask();
			loadAppsTask.execute(pref.getLastestSelectedGroup());
		}
	}
	/**
	 * A visible main bar means the search bar is opened. Otherwise the search bar is closed and
	 * the main bar restored.
	 */
	public void changeSearchBar() {
		View bottomMain = findViewById(R.id.drawer_bottomActionBar_main);
		View bottomSearch = findViewById(R.id.drawer_bottomActionBar_search);
		SearchView searchView = (SearchView)findViewById(R.id.drawer_searchView);
		
		if (bottomMain.getVisibility() == View.VISIBLE) {
			// Filter mode is turned on and the adapter is given appList before the empty filter
			// runs, so the filter works on the apps currently loaded.
			adapter.setFilterMode(true);
			adapter.updateList(appList);
			searchView.setQuery("", false);
			setFilter("");
			
			bottomMain.setVisibility(View.GONE);
			bottomSearch.setVisibility(View.VISIBLE);
			searchView.setIconifiedByDefault(false);
			searchView.requestFocus();
        
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// Shows the keyboard for the search field that just took focus.
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		else {
			InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden while the search field is still shown and holds its window
			// token.
			inputMethodManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

			bottomMain.setVisibility(View.VISIBLE);
			bottomSearch.setVisibility(View.GONE);
			searchView.setQuery("", false);
			// The query is cleared and filtered once more before filter mode is switched off, so
			// the list is not left narrowed to the last search.
			setFilter("");
			adapter.setFilterMode(false);
		}
	}
	public void setFilter(String keyword) {
		// listView has the adapter set in onCreate, so this is AppListAdapter's filter.
		Filter filter = ((Filterable)listView.getAdapter()).getFilter();
		filter.filter(keyword);
	}
	/**
	 * true hides the main view and animates the progress view in. false plays the closing
	 * animations and shows the main view again. Both tasks call this from onPreExecute and
	 * onPostExecute, which run on the UI thread.
	 */
	public void showProgress(boolean value) {
		View mainView = findViewById(R.id.drawer_mainView);
		View progress = findViewById(R.id.drawer_progress);
		
		if (value) {
			mainView.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			
			AnimationSet anim_open_exit = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.open_exit_bottom_to_top);
			AnimationSet anim_open_enter = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.open_enter_bottom_to_top);
			
			progress.startAnimation(anim_open_enter);
			mainView.startAnimation(anim_open_exit);
		}
		else {
			AnimationSet anim_close_enter = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.close_enter_bottom_to_top);
			AnimationSet anim_close_exit = (AnimationSet)AnimationUtils.loadAnimation(this, R.anim.close_exit_bottom_to_top);
			mainView.startAnimation(anim_close_enter);
			progress.startAnimation(anim_close_exit);
			
			mainView.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must equal the code used in btnGroupManagementOnClickListener. The spinner is refreshed
		// whatever the result code is.
		final int REQUEST_GROUP_EDIT = 1;
		if (requestCode == REQUEST_GROUP_EDIT) {
			updateSpinner();
		}
	}
	
	/**
	 * Takes one group number. -1 loads every launcher activity sorted by display label, and any
	 * other number loads that group's stored apps in stored order. Packages that are no longer
	 * installed throw NameNotFoundException and are skipped, as are activities they no longer have.
	 * The entries are gathered off the UI thread and handed to the list on it.
	 */
	private class LoadAppsTask extends AsyncTask<Integer, Boolean, Boolean> {
		private final List<AppListState> loaded = new LinkedList<AppListState>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
			adapter.setFilterMode(false);
			// The list is emptied and filter mode turned off before the new entries are added,
			// so entries from the previous group never mix in.
			appList.clear();
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			PackageManager pm = getPackageManager();
			AppListState state;
			// -1 is the "All" entry added in onCreate and updateSpinner.
			if (params[0] == -1) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

				// DisplayNameComparator orders entries by loaded label. Labels and icons are
				// loaded here, off the UI thread.
				Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
				for (ResolveInfo info : list) {
					state = new AppListState();
					state.setAppTitle(info.activityInfo.loadLabel(pm).toString());
					state.setDrawable(info.activityInfo.loadIcon(pm));
					state.setAppPackageName(info.activityInfo.packageName);
					state.setAppClassName(info.activityInfo.name);

					loaded.add(state);
				}
			}
			else {
				List<GroupApps> list = GroupAppsDB.read(DrawerActivity.this, params[0]);
				for (GroupApps app : list) {
					state = new AppListState();
					try {
						// GET_ACTIVITIES fills packageInfo.activities, which is null when the
						// package declares no activities.
						PackageInfo packageInfo = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
						if (packageInfo.activities == null) continue;
						for (ActivityInfo activityInfo : packageInfo.activities) {
							// Only the stored class is kept, and the first match ends the search,
							// so each stored entry adds at most one row.
							if (app.getClassName().equals(activityInfo.name)) {
								state.setAppTitle(activityInfo.loadLabel(pm).toString());
								state.setDrawable(activityInfo.loadIcon(pm));
								state.setAppPackageName(app.getPackageName());
								state.setAppClassName(app.getClassName());
								loaded.add(state);
								break;
							}
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			// The result is always true, and onPostExecute does not read it.
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// appList was emptied in onPreExecute, so after this it holds exactly the newly loaded
			// group.
			appList.addAll(loaded);
            adapter.notifyDataSetChanged();
			// With the search bar open, the query filters the new group's apps.
			if (findViewById(R.id.drawer_bottomActionBar_search).getVisibility() == View.VISIBLE) {
				adapter.setFilterMode(true);
				adapter.updateList(appList);
				setFilter(((SearchView)findViewById(R.id.drawer_searchView)).getQuery().toString());
			}
			showProgress(false);
		}
	}
	/**
	 * changeSearchBar runs in onPreExecute, between showing the progress view there and hiding it
	 * in onPostExecute. The background step does no work.
	 */
	private class ChangeSearchBarTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(true);
			changeSearchBar();
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return true;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			showProgress(false);
		}
	}
}
