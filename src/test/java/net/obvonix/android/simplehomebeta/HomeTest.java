/*
 * Robolectric tests drive MainActivity as the home screen and check its clock, its app buttons,
 * its per-category choosers with a remembered default, its notification list, the opening of the
 * notification panel and its key handling. Before each test, setUp installs the apps through
 * Device and clears the static flag that PanelShadow sets, so every test starts from the same
 * packages and flag. startHome builds the activity from a HOME intent and calls Device.settle
 * before handing it back. startedPackage takes the next started intent off the queue, so each call
 * sees a newer launch. Chooser dialogs are read as ShadowAlertDialog's latest dialog, so comparing
 * dialog identity tells whether a new chooser was shown.
 */
package net.obvonix.android.simplehomebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatusBarManager;

/**
 * Registers PanelShadow for every test in the class, so StatusBarManager calls made by
 * MainActivity reach it instead of the stock shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.PanelShadow.class)
public class HomeTest {

    /** Records the call that opens the notification panel, which Robolectric leaves out. */
    @Implements(StatusBarManager.class)
    public static class PanelShadow extends ShadowStatusBarManager {
        /**
         * Static so a test can read it without the shadow instance; setUp resets it, because
         * otherwise a value set in one test would carry into the next.
         */
        static boolean expanded;

        @Implementation
        protected void expandNotificationsPanel() {
            expanded = true;
        }
    }

    @Before
    public void setUp() {
        Device.installApps();
        PanelShadow.expanded = false;
    }

    /**
     * setup() takes the activity through create, start and resume, and Device.settle runs before
     * any caller inspects the views.
     */
    static MainActivity startHome() throws InterruptedException {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Device.settle();
        return activity;
    }

    /**
     * Consumes the next started intent, so a second call returns the launch after it; it throws
     * NullPointerException if nothing was started.
     */
    private static String startedPackage(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getPackageName();
    }

    /** Closes the screen, then checks over more than one tick that its time label stays as set. */
    static void assertClockStopsWithTheScreen(ActivityController<?> screen, int timeLabel) throws InterruptedException {
        // Settles before grabbing the label, so work already queued during startup has run before
        // the label is blanked.
        Device.settle();
        TextView time = screen.get().findViewById(timeLabel);
        screen.pause().stop().destroy();
        Device.settle();
        // Blanks the label only after destroy, so any text seen later could only come from a tick
        // after the screen closed.
        time.setText("");
        // 1100 ms is longer than one second, so at least one more second-long interval passes
        // before the check.
        Thread.sleep(1100);
        Device.settle();
        assertEquals("", time.getText().toString());
    }

    @Test
    public void clockStopsWhenHomeCloses() throws Exception {
        assertClockStopsWithTheScreen(Robolectric.buildActivity(MainActivity.class).setup(), R.id.mainTeV_time);
    }

    @Test
    public void clockShowsTimeAndDate() throws Exception {
        // The label shows the last tick, which falls between these two instants.
        Date before = new Date();
        MainActivity activity = startHome();
        Date after = new Date();
        // Each pair holds a date pattern and a view id kept as a string so both fit one String
        // array; at 09:05 on 3 March the labels should read 09:05 and 03月03日.
        String[][] labels = {{"HH:mm", "" + R.id.mainTeV_time}, {"MM月dd日", "" + R.id.mainTeV_date}};
        for (String[] label : labels) {
            SimpleDateFormat format = new SimpleDateFormat(label[0]);
            String shown = ((TextView) activity.findViewById(Integer.parseInt(label[1]))).getText().toString();
            // Accepts the formatting of either instant, so the test still passes when a minute or
            // day boundary falls during startup; the failure message is the shown text.
            assertTrue(shown, Arrays.asList(format.format(before), format.format(after)).contains(shown));
        }
    }

    @Test
    public void playStoreAndDrawerButtonsStartTheirActivities() throws Exception {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mainBtn_PlayStore).performClick();
        // This check consumes the Play Store launch, so the drawer check below reads the launch
        // after it.
        assertEquals("com.android.vending", startedPackage(activity));

        activity.findViewById(R.id.mainBtn_Drawer).performClick();
        assertEquals(DrawerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachChooserListsItsAppsAndADefaultIsLaunchedDirectly() throws Exception {
        // Each row pairs a clickable view id with the title resource its chooser must show;
        // packages and labels below line up with these rows by index.
        int[][] choosers = {
            {R.id.mainBtn_Browser, R.string.select_browser},
            {R.id.mainBtn_Camera, R.string.select_camera},
            {R.id.mainBtn_Contacts, R.string.select_contacts},
            {R.id.mainBtn_Mail, R.string.select_mailer},
            {R.id.mainTeV_time, R.string.select_clock},
            {R.id.mainTeV_date, R.string.select_calendar},
        };
        String[] packages = {"com.android.browser", "com.android.camera", "com.android.contacts",
            "com.google.android.gm", "com.android.deskclock", "com.android.calendar"};
        String[] labels = {"Browser", "Camera", "Contacts", "Mail", "Clock", "Calendar"};

        MainActivity activity = startHome();
        for (int i = 0; i < choosers.length; i++) {
            activity.findViewById(choosers[i][0]).performClick();
            Device.settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(choosers[i][1]), shadowOf(dialog).getTitle().toString());
            ListView list = dialog.findViewById(R.id.appDialog_listview);
            // Expects exactly one app listed for each chooser with the apps installed in setUp.
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(labels[i], list.getAdapter().getItem(0).toString());

            ((CheckBox) dialog.findViewById(R.id.appDialog_check_default)).setChecked(true);
            // With the default box ticked, this one click both launches the app and stores it as
            // the default.
            shadowOf(list).performItemClick(0);
            assertEquals(packages[i], startedPackage(activity));
            Device.settle();

            // The stored default is launched with no chooser.
            activity.findViewById(choosers[i][0]).performClick();
            assertEquals(packages[i], startedPackage(activity));
            // The latest dialog is still the one from before, so the second click built no new
            // chooser.
            assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        }

        // A fresh activity should draw the stored defaults' icons; only the first four rows are
        // Buttons, while the time and date rows are plain labels.
        MainActivity again = startHome();
        for (int i = 0; i < 4; i++) {
            // assertSame needs the very Drawable from the package manager at compound-drawable
            // position 0, the start-side drawable.
            assertSame(activity.getPackageManager().getApplicationIcon(packages[i]),
                    ((Button) again.findViewById(choosers[i][0])).getCompoundDrawables()[0]);
        }
    }

    @Test
    public void appStartedFromAChooserReturnsToARunningHome() throws Exception {
        MainActivity activity = startHome();
        ListView notifications = activity.findViewById(R.id.mainLiV_notifList);
        int[] choosers = {R.id.mainBtn_Browser, R.id.mainTeV_time, R.id.mainTeV_date};
        for (int i = 0; i < choosers.length; i++) {
            activity.findViewById(choosers[i]).performClick();
            Device.settle();
            shadowOf((ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.appDialog_listview))
                    .performItemClick(0);
            Device.settle();
            // Posts while the chosen app is in front, so the count below only rises if returning
            // to home reloads the list.
            Device.post("com.android.camera", "Photo " + i);
            // Delivers a cancelled result for the app just started, which stands for the user
            // coming back to home.
            shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(),
                    android.app.Activity.RESULT_CANCELED, null);
            assertFalse(activity.isFinishing());
            // The count rises by one per round (1 after the first, 3 after the third), and the
            // same list view shows it.
            assertEquals(i + 1, notifications.getAdapter().getCount());
        }
    }

    @Test
    public void appsWithNoLauncherEntryLeaveHomeRunningAndTheirDefaultAsksAgain() throws Exception {
        String[] packages = {"com.android.vending", "com.android.camera", "com.android.contacts",
            "com.google.android.gm", "com.android.deskclock", "com.android.calendar"};
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Each app keeps only the filter that its chooser queries.
        for (String packageName : packages) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            // The filters are copied before clearing, so the re-adding loop does not depend on
            // what the clear does to the returned list.
            List<IntentFilter> filters = new ArrayList<>(pm.getIntentFiltersForActivity(main));
            pm.clearIntentFilterForActivity(main);
            for (IntentFilter filter : filters) {
                // Launcher filters are dropped, so each app still answers its chooser's query but
                // has no launcher entry.
                if (!filter.hasCategory(Intent.CATEGORY_LAUNCHER)) pm.addIntentFilterForActivity(main, filter);
            }
        }
        MainActivity activity = startHome();
        // The Play Store button should start nothing either; the null check at the end covers it
        // too.
        activity.findViewById(R.id.mainBtn_PlayStore).performClick();
        for (int chooser : new int[] {R.id.mainBtn_Camera, R.id.mainBtn_Contacts, R.id.mainBtn_Mail,
                R.id.mainTeV_time, R.id.mainTeV_date}) {
            activity.findViewById(chooser).performClick();
            Device.settle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((CheckBox) dialog.findViewById(R.id.appDialog_check_default)).setChecked(true);
            shadowOf((ListView) dialog.findViewById(R.id.appDialog_listview)).performItemClick(0);
            Device.settle();
            // The stored default cannot be launched either, so the chooser comes back.
            activity.findViewById(chooser).performClick();
            Device.settle();
            // A different dialog object means the chooser was built again instead of launching the
            // stored app.
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
        }
        // No launch was recorded for any of the six apps.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void chooserWithoutDefaultTickedAsksAgain() throws Exception {
        MainActivity activity = startHome();
        activity.findViewById(R.id.mainBtn_Mail).performClick();
        Device.settle();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the only entry without ticking the default box.
        shadowOf((ListView) first.findViewById(R.id.appDialog_listview)).performItemClick(0);
        assertEquals("com.google.android.gm", startedPackage(activity));
        Device.settle();

        activity.findViewById(R.id.mainBtn_Mail).performClick();
        Device.settle();
        // A new dialog that is showing, and no launch, mean the first pick was not stored as the
        // default.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != first);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void postedNotificationShowsOnHomeAndClearEmptiesIt() throws Exception {
        MainActivity activity = startHome();
        Button clear = activity.findViewById(R.id.mainBtn_notif_clear);
        // With no notifications posted, the clear button starts hidden.
        assertEquals(View.GONE, clear.getVisibility());

        Device.post("com.android.calendar", "Meeting at ten");
        Device.post("com.google.android.gm", "Lunch?");
        activity.findViewById(R.id.mainBtn_Drawer).performClick();
        // Returning from the drawer makes home reload the two posts made while it was already
        // running.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 0, null);
        ListView list = activity.findViewById(R.id.mainLiV_notifList);
        assertEquals(View.VISIBLE, clear.getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is the Gmail post, the later of the two, so the newest comes first; the appName
        // view holds the notification text.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Lunch?", ((TextView) row.findViewById(R.id.notiflist_appName)).getText().toString());
        assertSame(activity.getPackageManager().getApplicationIcon("com.google.android.gm"),
                ((android.widget.ImageView) row.findViewById(R.id.notiflist_appIcon)).getDrawable());

        clear.performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.GONE, clear.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainEmptyView_notifList).getVisibility());
        // A new home screen also lists none, so the clear reaches past this activity's own
        // adapter.
        assertEquals(0, startHome().<ListView>findViewById(R.id.mainLiV_notifList).getAdapter().getCount());
    }

    @Test
    public void tappingTheNotificationListOpensThePanel() throws Exception {
        MainActivity activity = startHome();
        // With no notifications, the empty view is what receives the tap.
        activity.findViewById(R.id.mainEmptyView_notifList).performClick();
        assertTrue(PanelShadow.expanded);

        PanelShadow.expanded = false;
        Device.post("com.android.camera", "Photo saved");
        // A new activity is built so the posted notification is already in the list at creation.
        MainActivity filled = startHome();
        shadowOf((ListView) filled.findViewById(R.id.mainLiV_notifList)).performItemClick(0);
        assertTrue(PanelShadow.expanded);
    }

    @Test
    public void homeAndBackAreSwallowedAndTheHomePressBringsHomeBack() throws Exception {
        MainActivity activity = startHome();
        // True from dispatchKeyEvent means the activity consumed the key instead of passing it on.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.isFinishing());

        // Android hands a receiver that an activity registers the activity itself as its context.
        Intent press = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast Android sends when the home key is pressed;
        // each receiver matching it is called directly.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(press)) {
            receiver.onReceive(activity, press);
        }
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Masks the flags so that other flags on the intent do not affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }
}
