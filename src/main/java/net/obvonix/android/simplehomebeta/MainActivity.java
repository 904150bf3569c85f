/*
 * Serves as a home screen: a clock, a list of stored notifications, and shortcut buttons for the
 * store, browser, camera, contacts, mail, calendar, alarm clock and an app drawer. onCreate wires
 * each button to a listener and an icon, loads NotificationDB rows into notiflist behind
 * NotificationListAdapter, starts a one-second Timer for Clock and registers HomeButtonReceiver;
 * onDestroy cancels the timer and unregisters the receiver. Most shortcuts launch the app chosen
 * in MyPreference when it can still be launched, and otherwise show a chooser dialog. Each launch
 * made here uses startActivityForResult, so coming back reloads the notification list.
 */
package net.obvonix.android.simplehomebeta;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import net.obvonix.android.simplehomebeta.adapter.NotificationListAdapter;
import net.obvonix.android.simplehomebeta.broadcast.HomeButtonReceiver;
import net.obvonix.android.simplehomebeta.databases.NotificationDB;
import net.obvonix.android.simplehomebeta.fragment.AlarmClockListDialogFragment;
import net.obvonix.android.simplehomebeta.fragment.BrowserListDialogFragment;
import net.obvonix.android.simplehomebeta.fragment.CalendarListDialogFragment;
import net.obvonix.android.simplehomebeta.fragment.CameraListDialogFragment;
import net.obvonix.android.simplehomebeta.fragment.ContactsListDialogFragment;
import net.obvonix.android.simplehomebeta.fragment.MailerListDialogFragment;
import net.obvonix.android.simplehomebeta.library.Clock;
import net.obvonix.android.simplehomebeta.liststate.NotificationListState;
import net.obvonix.android.simplehomebeta.preference.MyPreference;
import net.obvonix.android.simplehomebeta.properties.NotificationInfo;

@SuppressLint({ "NewApi", "InlinedApi" })
public class MainActivity extends FragmentActivity {

	// Static, and set in onCreate before any listener can run; the listeners and
	// getApplicationIcon all query packages through it.
	private static PackageManager pm;
	// Rows behind adapter, built from NotificationDB rows and refilled in place rather than
	// replaced.
	private List<NotificationListState> notiflist;
	private NotificationListAdapter adapter;
	private MyPreference pref;
	// Drives Clock once a second until onDestroy cancels it.
	private Timer timer;
	// Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	private HomeButtonReceiver m_HomeButtonReceive;

	private View.OnClickListener btnClearOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Empties the stored notifications first, then the shown rows, and hides the clear
			// button itself, since v is that button.
			NotificationDB.delete_all(MainActivity.this);
			notiflist.clear();
			adapter.notifyDataSetChanged();
			v.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener btnPlayStoreOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = pm
					.getLaunchIntentForPackage("com.android.vending");
			// With no store to launch, the tap does nothing.
			if (intent != null) startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener btnAlarmClockOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// If the user has chosen a default app that can still be launched, it is launched
			// directly; otherwise a chooser dialog is shown. The calendar, browser, camera,
			// contacts and mail handlers follow the same pattern.
			if (pref.isDefaultClock()
					&& pm.getLaunchIntentForPackage(pref.getClockPackageName()) != null) {

				// The launch intent is looked up again here; the check above has already shown it
				// is not null.
				Intent intent = pm.getLaunchIntentForPackage(pref
						.getClockPackageName());
				startActivityForResult(intent, 0);

			} else {

				FragmentManager manager = getSupportFragmentManager();
				AlarmClockListDialogFragment dialog = new AlarmClockListDialogFragment();

				dialog.show(manager, "dialog");

			}

		}
	};

	private View.OnClickListener btnCalendarOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (pref.isDefaultCalendar()
					&& pm.getLaunchIntentForPackage(pref.getCalendarPackageName()) != null) {

				Intent intent = pm.getLaunchIntentForPackage(pref
						.getCalendarPackageName());
				startActivityForResult(intent, 0);

			} else {
				FragmentManager manager = getSupportFragmentManager();
				CalendarListDialogFragment dialog = new CalendarListDialogFragment();

				dialog.show(manager, "dialog");
			}

		}
	};

	private View.OnClickListener btnBrowserOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (pref.isDefaultBrowser()
					&& pm.getLaunchIntentForPackage(pref.getBrowserPackageName()) != null) {

				Intent intent = pm.getLaunchIntentForPackage(pref
						.getBrowserPackageName());
				startActivityForResult(intent, 0);

			} else {
				FragmentManager manager = getSupportFragmentManager();
				BrowserListDialogFragment dialog = new BrowserListDialogFragment();

				dialog.show(manager, "dialog");
			}

		}
	};

	private View.OnClickListener btnCameraOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (pref.isDefaultCamera()
					&& pm.getLaunchIntentForPackage(pref.getCameraPackageName()) != null) {

				Intent intent = pm.getLaunchIntentForPackage(pref
						.getCameraPackageName());
				startActivityForResult(intent, 0);

			} else {

				FragmentManager manager = getSupportFragmentManager();
				CameraListDialogFragment dialog = new CameraListDialogFragment();

				dialog.show(manager, "dialog");
			}

		}

	};

	private View.OnClickListener btnContactsOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (pref.isDefaultContacts()
					&& pm.getLaunchIntentForPackage(pref.getContactsPackageName()) != null) {

				Intent intent = pm.getLaunchIntentForPackage(pref
						.getContactsPackageName());
				startActivityForResult(intent, 0);

			} else {

				FragmentManager manager = getSupportFragmentManager();
				ContactsListDialogFragment dialog = new ContactsListDialogFragment();

				dialog.show(manager, "dialog");
			}

		}
	};

	private View.OnClickListener btnDrawerOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The drawer is an activity of this app; returning from it also refreshes
			// notifications through onActivityResult.
			Intent intent = new Intent(MainActivity.this, DrawerActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener btnMailOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (pref.isDefaultMailer()
					&& pm.getLaunchIntentForPackage(pref.getMailerPackageName()) != null) {

				Intent intent = pm.getLaunchIntentForPackage(pref
						.getMailerPackageName());
				startActivityForResult(intent, 0);

			} else {
				FragmentManager manager = getSupportFragmentManager();
				MailerListDialogFragment dialog = new MailerListDialogFragment();

				dialog.show(manager, "dialog");
			}

		}
	};

	@SuppressLint({ "NewApi", "InlinedApi" })
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Must be set before any icon lookup below and before any listener can fire.
		pm = getPackageManager();

		pref = new MyPreference(this);

		Button btnClear = (Button) findViewById(R.id.mainBtn_notif_clear);
		btnClear.setOnClickListener(btnClearOnClickListener);

		// play storeアイコン
		Button btnPlayStore = (Button) findViewById(R.id.mainBtn_PlayStore);
		btnPlayStore.setOnClickListener(btnPlayStoreOnClickListener);
		// getApplicationIcon returns null when the package is missing, and a null left drawable
		// leaves the button without an icon.
		btnPlayStore.setCompoundDrawables(
				getApplicationIcon("com.android.vending", 40, 40), null, null,
				null);

		// ブラウザ
		Button btnBrowser = (Button) findViewById(R.id.mainBtn_Browser);
		btnBrowser.setOnClickListener(btnBrowserOnClickListener);

		// With a chosen browser, its package supplies the icon even if that package is later
		// missing, which then gives no icon.
		if (pref.isDefaultBrowser()) {

			btnBrowser.setCompoundDrawables(
					getApplicationIcon(pref.getBrowserPackageName(), 40, 40),
					null, null, null);

		} else {

			// Without a chosen browser, the icon comes from the first activity able to view a web
			// URL, and from a fixed package name only when none answers.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://www.google.com"));
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

			if (list.size() > 0) {

				btnBrowser.setCompoundDrawables(
						getApplicationIcon(list.get(0).activityInfo.packageName,
								40, 40), null, null, null);

			} else {

				btnBrowser.setCompoundDrawables(
						getApplicationIcon("com.android.browser", 40, 40),
						null, null, null);

			}

		}

		// カメラ
		Button btnCamera = (Button) findViewById(R.id.mainBtn_Camera);
		btnCamera.setOnClickListener(btnCameraOnClickListener);

		if (pref.isDefaultCamera()) {

			btnCamera.setCompoundDrawables(
					getApplicationIcon(pref.getCameraPackageName(), 40, 40),
					null, null, null);

		} else {
			// Camera fallback works the same way, using activities that handle an image-capture
			// intent in the default category.
			Intent intent = new Intent();
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

			if (list.size() > 0) {

				btnCamera.setCompoundDrawables(
						getApplicationIcon(list.get(0).activityInfo.packageName,
								40, 40), null, null, null);

			} else {

				btnCamera.setCompoundDrawables(
						getApplicationIcon("com.android.camera", 40, 40),
						null, null, null);

			}

		}

		// 連絡帳
		Button btnContacts = (Button) findViewById(R.id.mainBtn_Contacts);
		btnContacts.setOnClickListener(btnContactsOnClickListener);

		// Contacts and mail have no query step: without a chosen app they go straight to a fixed
		// package name.
		if (pref.isDefaultContacts()) {

			btnContacts.setCompoundDrawables(
					getApplicationIcon(pref.getContactsPackageName(), 40, 40),
					null, null, null);

		} else {

			btnContacts.setCompoundDrawables(
					getApplicationIcon("com.android.contacts", 40, 40), null,
					null, null);

		}

		// メーラ
		Button btnMail = (Button) findViewById(R.id.mainBtn_Mail);
		btnMail.setOnClickListener(btnMailOnClickListener);

		if (pref.isDefaultMailer()) {

			btnMail.setCompoundDrawables(
					getApplicationIcon(pref.getMailerPackageName(), 40, 40),
					null, null, null);

		} else {

			btnMail.setCompoundDrawables(
					getApplicationIcon("com.google.android.gm", 40, 40), null,
					null, null);

		}

		// *** ドロワ ***
		Button btnDrawer = (Button) findViewById(R.id.mainBtn_Drawer);
		btnDrawer.setOnClickListener(btnDrawerOnClickListener);
		// The drawer button shows this app's own icon.
		btnDrawer.setCompoundDrawables(
				getApplicationIcon("net.obvonix.android.simplehomebeta", 40,
						40), null, null, null);

		// 通知リスト
		TextView emptyView = (TextView) findViewById(R.id.mainEmptyView_notifList);

		// Tapping the empty-list text or any notification row opens the system notification panel
		// rather than acting on one row.
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showNotifications();
			}

		});

		ListView lv_notifications = (ListView) findViewById(R.id.mainLiV_notifList);
		lv_notifications
				.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		lv_notifications.setDivider(null);
		lv_notifications.setEmptyView(emptyView);

		lv_notifications
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						showNotifications();
					}

				});

		notiflist = new ArrayList<NotificationListState>();

		List<NotificationInfo> list = NotificationDB.read(this);

		// The clear button shows only when at least one stored notification exists.
		if (list.size() > 0) {

			btnClear.setVisibility(View.VISIBLE);

		} else {

			btnClear.setVisibility(View.GONE);
		}

		for (NotificationInfo i : list) {

			// Each stored notification becomes a row holding its id, package name, message and
			// that package's icon.
			NotificationListState state = new NotificationListState();

			state.setId(i.getId());
			state.setPackageName(i.getPackageName());
			state.setDescription(i.getMessage());
			state.setIcon(getApplicationIcon(i.getPackageName(), 50, 50));

			notiflist.add(state);

		}

		// Built with the application context rather than the activity.
		adapter = new NotificationListAdapter(getApplicationContext(),
				R.layout.list_notification, notiflist);

		lv_notifications.setAdapter(adapter);

		// 時計
		TextView tv_date = (TextView) findViewById(R.id.mainTeV_date);
		tv_date.setOnClickListener(btnCalendarOnClickListener);

		TextView tv_time = (TextView) findViewById(R.id.mainTeV_time);
		tv_time.setOnClickListener(btnAlarmClockOnClickListener);

		// Clock gets both text views and, being a TimerTask, runs on the Timer's own thread, first
		// at once (delay 0) and then every 1000 ms.
		Clock clock = new Clock(tv_time, tv_date);

		timer = new Timer();
		timer.scheduleAtFixedRate(clock, 0, 1000);

		// ホームボタン検知用のブロードキャストレシーバの登録
		m_HomeButtonReceive = new HomeButtonReceiver();

		IntentFilter iFilter = new IntentFilter();
		// The receiver hears only ACTION_CLOSE_SYSTEM_DIALOGS broadcasts.
		iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		registerReceiver(m_HomeButtonReceive, iFilter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops the timer thread so Clock no longer runs after the activity is gone.
		timer.cancel();
		unregisterReceiver(m_HomeButtonReceive);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A MAIN intent reaching the running activity closes any open panels; other intents leave
		// the window as it is.
		if (Intent.ACTION_MAIN.equals(intent.getAction())) {
			getWindow().closeAllPanels();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs after any launched activity returns, whatever its request or result code, and only
		// refreshes the notification list.
		updateNotifications();
	}

	private Drawable getApplicationIcon(String packageName, int sizeDp1,
			int sizeDp2) {

		DisplayMetrics metrics = new DisplayMetrics();
		Drawable icon = null;

		// The display's scaledDensity sets the icon size below.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		try {

			icon = pm.getApplicationIcon(packageName);
			// Bounds are needed because setCompoundDrawables draws with the drawable's own bounds.
			// Each side is scaledDensity times 50, truncated: at 1.5 it is 75 pixels, at 2.0 it is
			// 100.
			icon.setBounds(0, 0, (int) (metrics.scaledDensity * 50),
					(int) (metrics.scaledDensity * 50));

		} catch (PackageManager.NameNotFoundException e) {
			// For a missing package the trace is printed and icon stays null, which is what is
			// returned.
			e.printStackTrace();
		}

		return icon;
	}

	/**
	 * リストビューを更新
	 */
	private void updateNotifications() {

		// Reads the stored notifications again each time it runs.
		List<NotificationInfo> list = NotificationDB.read(this);
		Button btnClear = (Button) findViewById(R.id.mainBtn_notif_clear);

		if (list.size() > 0) {

			btnClear.setVisibility(View.VISIBLE);

			// When rows exist, notiflist is cleared and rebuilt with the same mapping onCreate
			// uses, then the adapter is notified.
			notiflist.clear();

			for (NotificationInfo i : list) {

				NotificationListState state = new NotificationListState();

				state.setId(i.getId());
				state.setPackageName(i.getPackageName());
				state.setDescription(i.getMessage());
				state.setIcon(getApplicationIcon(i.getPackageName(), 50, 50));

				notiflist.add(state);

			}

			adapter.notifyDataSetChanged();

		} else {

			btnClear.setVisibility(View.GONE);
		}

	}

	/**
	 * Notificationパネルを表示
	 *
	 * StatusBarManager の expandNotificationsPanel() をリフレクションで呼び出す
	 */
	private void showNotifications() {

		try {
			// The "statusbar" service and StatusBarManager.expandNotificationsPanel() are not
			// public API, so they are reached by reflection. Any failure is caught and printed,
			// and the tap then does nothing.
			Object statusBarService = getSystemService("statusbar");
			Class<?> statusbarManager = Class
					.forName("android.app.StatusBarManager");
			Method expand = statusbarManager.getMethod("expandNotificationsPanel");
			expand.invoke(statusBarService);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Key-down events of HOME and BACK return true, so the base class never sees them; their
		// key-up events and every other key go on to super.
		switch (e.getAction()) {
		case KeyEvent.ACTION_DOWN:

			switch (e.getKeyCode()) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				return true;
			default:
				break;
			}
			// This break leaves the outer switch for every key other than HOME and BACK.
			break;
		}

		return super.dispatchKeyEvent(e);
	}
}
