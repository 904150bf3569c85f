/*
 * Tests DrawerActivity as a user reaches it: openDrawer clicks the home screen's drawer button and
 * builds the drawer from the intent that click started, and titles reads every row's name label
 * from the list adapter. Tests seed GroupDB and GroupAppsDB before opening the drawer, then act
 * through the spinner, search bar and bottom buttons, settling after each step so loading and
 * filtering finish. Groups are numbered 1, 2, 3 in the order added, and the spinner lists them
 * newest first with All last: adding Work then Media gives Media, Work, All.
 */
package net.obvonix.android.simplehomebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.actionbarsherlock.widget.SearchView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.databases.GroupDB;
import net.obvonix.android.simplehomebeta.preference.MyPreference;
import net.obvonix.android.simplehomebeta.properties.Group;
import net.obvonix.android.simplehomebeta.properties.GroupApps;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        // Each test runs against a freshly reset application, so the apps are installed again
        // before every test.
        Device.installApps();
    }

    /**
     * Shared with GroupsTest; building from the started intent gives the drawer the extras the
     * home screen put in it, and the settle lets its app list load before anything reads it.
     */
    static DrawerActivity openDrawer() throws InterruptedException {
        MainActivity main = HomeTest.startHome();
        main.findViewById(R.id.mainBtn_Drawer).performClick();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return drawer;
    }

    /**
     * Asks the adapter for a fresh view at every position, so rows off screen count too; each name
     * is followed by a comma, and an empty list gives "".
     */
    private static String titles(DrawerActivity drawer) {
        ListView list = (ListView) drawer.findViewById(R.id.drawerLiV_appList);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            titles.append(((TextView) row.findViewById(R.id.applist_appName)).getText()).append(',');
        }
        return titles.toString();
    }

    /**
     * The class name matches the launcher activity Device.install registers, so the row resolves
     * to an installed activity; the id is left 0.
     */
    static GroupApps app(int group, String packageName) {
        GroupApps app = new GroupApps();
        app.setGroupId(group);
        app.setPackageName(packageName);
        app.setClassName(packageName + ".Main");
        return app;
    }

    @Test
    public void allListsEveryLauncherAppByLabelAndTappingOneLaunchesIt() throws Exception {
        DrawerActivity drawer = openDrawer();
        // All holds every launcher activity sorted by label, the app's own included: eight rows.
        assertEquals("Browser,Calendar,Camera,Clock,Contacts,Mail,Play Store,SimpleHome β,", titles(drawer));
        assertTrue(((TextView) drawer.findViewById(R.id.drawerTeV_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        ListView list = (ListView) drawer.findViewById(R.id.drawerLiV_appList);
        // Position 2 is Camera in the sorted list above.
        shadowOf(list).performItemClick(2);
        assertEquals("com.android.camera",
                shadowOf(drawer).getNextStartedActivity().getComponent().getPackageName());

        drawer.findViewById(R.id.drawerBtn_home).performClick();
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void clockStopsWhenTheDrawerCloses() throws Exception {
        // Passes a drawer set up on its own, with no home screen behind it, and the id of its time
        // view to the check shared with the home screen.
        HomeTest.assertClockStopsWithTheScreen(Robolectric.buildActivity(DrawerActivity.class).setup(), R.id.drawerTeV_time);
    }

    @Test
    public void eachRowStartsItsOwnActivityOfAPackageWithTwo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A second launcher activity in the camera package, labelled Video, so that one package
        // has two rows.
        ComponentName video = new ComponentName("com.android.camera", "com.android.camera.Video");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(video).nonLocalizedLabel = "Video";
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(video, launcher);
        // Group 1 holds only the Video activity, not the package's Main one.
        GroupDB.add(context, "Camera");
        GroupApps app = app(1, "com.android.camera");
        app.setClassName(video.getClassName());
        GroupAppsDB.add(context, Arrays.asList(app));

        DrawerActivity drawer = openDrawer();
        // With one group the spinner reads Camera, All, so position 1 is All.
        select(drawer, 1);
        // Rows are per activity: index 2 is the Main activity labelled Camera and index 8 the
        // Video one, which sorts last.
        assertEquals("Browser,Calendar,Camera,Clock,Contacts,Mail,Play Store,SimpleHome β,Video,", titles(drawer));
        ListView list = (ListView) drawer.findViewById(R.id.drawerLiV_appList);
        shadowOf(list).performItemClick(2);
        assertEquals("com.android.camera.Main", shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
        shadowOf(list).performItemClick(8);
        assertEquals(video, shadowOf(drawer).getNextStartedActivity().getComponent());

        // Back on the group, its single row must start Video, not the package's Main activity.
        select(drawer, 0);
        shadowOf(list).performItemClick(0);
        assertEquals(video, shadowOf(drawer).getNextStartedActivity().getComponent());
    }

    @Test
    public void pickedGroupListsItsInstalledAppsInStoredOrderAndIsRemembered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GroupDB.add(context, "Work");
        GroupDB.add(context, "Media");
        // com.gone.app is not installed, so the drawer must skip it while keeping Mail before
        // Calendar as stored, rather than sorting by label.
        GroupAppsDB.add(context, Arrays.asList(app(1, "com.google.android.gm"), app(1, "com.gone.app"),
                app(1, "com.android.calendar")));

        DrawerActivity drawer = openDrawer();
        IcsSpinner spinner = (IcsSpinner) drawer.findViewById(R.id.spinner_header);
        assertEquals("Media", ((Group) spinner.getItemAtPosition(0)).getName());
        assertEquals("Work", ((Group) spinner.getItemAtPosition(1)).getName());
        assertEquals("All", ((Group) spinner.getItemAtPosition(2)).getName());

        spinner.setSelection(1);
        Device.settle();
        assertEquals("Mail,Calendar,", titles(drawer));

        // A second drawer opened afterwards starts on the same position and list, so the choice
        // outlives the first activity.
        DrawerActivity again = openDrawer();
        assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner_header)).getSelectedItemPosition());
        assertEquals("Mail,Calendar,", titles(again));
    }

    @Test
    public void storedSelectionPastTheEndFallsBackToTheFirstEntry() throws Exception {
        // With no groups the spinner holds only All at position 0, so a stored position of 5 is
        // past the end.
        new MyPreference(RuntimeEnvironment.getApplication()).setLastestSpinnerSelection(5);
        DrawerActivity drawer = openDrawer();
        assertEquals(0, ((IcsSpinner) drawer.findViewById(R.id.spinner_header)).getSelectedItemPosition());
        assertEquals(8, ((ListView) drawer.findViewById(R.id.drawerLiV_appList)).getAdapter().getCount());
    }

    @Test
    public void searchFiltersByNameAndCloseBringsTheBarAndListBack() throws Exception {
        DrawerActivity drawer = openDrawer();
        drawer.findViewById(R.id.drawerBtn_search).performClick();
        Device.settle();
        assertEquals(View.GONE, drawer.findViewById(R.id.drawer_bottomActionBar_main).getVisibility());
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawer_bottomActionBar_search).getVisibility());

        ((SearchView) drawer.findViewById(R.id.drawer_searchView)).setQuery("ca", false);
        Device.settle();
        assertEquals("Calendar,Camera,", titles(drawer));

        drawer.findViewById(R.id.drawerBtn_close).performClick();
        Device.settle();
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawer_bottomActionBar_main).getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.drawer_bottomActionBar_search).getVisibility());
        assertEquals(8, ((ListView) drawer.findViewById(R.id.drawerLiV_appList)).getAdapter().getCount());
    }

    @Test
    public void wallpaperButtonOpensTheSystemChooser() throws Exception {
        DrawerActivity drawer = openDrawer();
        // The wallpaper intent is wrapped in a chooser; the inner intent travels in EXTRA_INTENT.
        drawer.findViewById(R.id.drawerBtn_setWallpaper).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void groupButtonOpensManagementAndComingBackRebuildsTheSpinner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // One group: the spinner reads Work, All, and Work is selected at position 0.
        GroupDB.add(context, "Work");
        DrawerActivity drawer = openDrawer();
        IcsSpinner spinner = (IcsSpinner) drawer.findViewById(R.id.spinner_header);
        spinner.setSelection(0);
        Device.settle();

        drawer.findViewById(R.id.drawerBtn_groupManagement).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(GroupManagementActivity.class.getName(), started.getComponent().getClassName());

        // The selected group is deleted meanwhile and another added.
        GroupDB.delete(context, 1);
        GroupDB.add(context, "Games");
        // The spinner is rebuilt on any result, RESULT_CANCELED included: it now reads Games, All,
        // and position 0 holds Games, which has no apps, so the list is empty.
        shadowOf(drawer).receiveResult(started, Activity.RESULT_CANCELED, null);
        Device.settle();
        assertEquals(2, spinner.getCount());
        assertEquals("Games", ((Group) spinner.getItemAtPosition(0)).getName());
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("", titles(drawer));
    }

    /** Group 1 holds three apps, group 2 three and one that is not installed; the spinner lists the newest first. */
    private static void addGroups(String... names) {
        Context context = RuntimeEnvironment.getApplication();
        for (String name : names) {
            GroupDB.add(context, name);
        }
        // Rows are stored in this order, which is the order each group lists them in; group 2
        // lists Camera, the vending package's app, then Clock.
        GroupAppsDB.add(context, Arrays.asList(app(1, "com.google.android.gm"), app(1, "com.android.calendar"),
                app(1, "com.android.browser"), app(2, "com.android.camera"), app(2, "com.android.vending"),
                app(2, "com.android.deskclock"), app(2, "com.gone.app")));
    }

    /**
     * Each of these helpers settles after acting, so the next assert sees the reloaded or
     * refiltered list.
     */
    private static void select(DrawerActivity drawer, int position) throws InterruptedException {
        ((IcsSpinner) drawer.findViewById(R.id.spinner_header)).setSelection(position);
        Device.settle();
    }

    private static void press(DrawerActivity drawer, int button) throws InterruptedException {
        drawer.findViewById(button).performClick();
        Device.settle();
    }

    private static void type(DrawerActivity drawer, String query) throws InterruptedException {
        ((SearchView) drawer.findViewById(R.id.drawer_searchView)).setQuery(query, false);
        Device.settle();
    }

    /**
     * Clicks a row of the list as it stands, filtered or not, and returns the package of the
     * activity that click started.
     */
    private static String tap(DrawerActivity drawer, int position) {
        shadowOf((ListView) drawer.findViewById(R.id.drawerLiV_appList)).performItemClick(position);
        return shadowOf(drawer).getNextStartedActivity().getComponent().getPackageName();
    }

    @Test
    public void searchFollowsTheGroupShownAndTheTappedRowIsLaunched() throws Exception {
        // Work is group 1, Media 2 and Empty 3; the spinner reads Empty, Media, Work, All.
        addGroups("Work", "Media", "Empty");
        DrawerActivity drawer = openDrawer();
        // Position 3 is All, so the search runs over every app.
        select(drawer, 3);
        press(drawer, R.id.drawerBtn_search);
        type(drawer, "ca");
        assertEquals("Calendar,Camera,", titles(drawer));
        press(drawer, R.id.drawerBtn_close);

        // Position 1 is Media: group 2's installed apps in stored order, with the missing package
        // left out.
        select(drawer, 1);
        assertEquals("Camera,Play Store,Clock,", titles(drawer));
        assertEquals("com.android.camera", tap(drawer, 0));

        // A group picked while the search bar is open is the one that typing filters.
        press(drawer, R.id.drawerBtn_search);
        // Work holds Mail, Calendar and Browser, so "ca" leaves only Calendar; Camera belongs to
        // Media.
        select(drawer, 2);
        type(drawer, "ca");
        assertEquals("Calendar,", titles(drawer));
        // Row 0 of the filtered list is Calendar, so the tap must start Calendar, not Mail, the
        // unfiltered group's first row.
        assertEquals("com.android.calendar", tap(drawer, 0));

        press(drawer, R.id.drawerBtn_close);
        // Empty has no apps: opening the search over it shows no rows and the list's empty view.
        select(drawer, 0);
        press(drawer, R.id.drawerBtn_search);
        assertEquals("", titles(drawer));
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.drawerEmptyView_appList).getVisibility());
    }

    @Test
    public void afterGroupManagementTheSelectedGroupStaysSelectedWhereverItMoved() throws Exception {
        // Work is 1 and Media 2; the spinner reads Media, Work, All.
        addGroups("Work", "Media");
        DrawerActivity drawer = openDrawer();
        IcsSpinner spinner = (IcsSpinner) drawer.findViewById(R.id.spinner_header);
        Context context = RuntimeEnvironment.getApplication();

        // All, at position 2, is selected when Work is deleted; All then moves to position 1 and
        // must stay the selection, still listing eight apps.
        select(drawer, 2);
        drawer.findViewById(R.id.drawerBtn_groupManagement).performClick();
        GroupDB.delete(context, 1);
        shadowOf(drawer).receiveResult(shadowOf(drawer).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        Device.settle();
        assertEquals("All", ((Group) spinner.getSelectedItem()).getName());
        assertEquals(8, ((ListView) drawer.findViewById(R.id.drawerLiV_appList)).getAdapter().getCount());

        // Media is selected at 0 when Games is added ahead of it; Media moves to 1 and stays
        // selected after RESULT_OK too, still listing group 2's three apps.
        select(drawer, 0);
        drawer.findViewById(R.id.drawerBtn_groupManagement).performClick();
        GroupDB.add(context, "Games");
        shadowOf(drawer).receiveResult(shadowOf(drawer).getNextStartedActivity(), Activity.RESULT_OK, null);
        Device.settle();
        assertEquals("Media", ((Group) spinner.getSelectedItem()).getName());
        assertEquals("Camera,Play Store,Clock,", titles(drawer));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachBottomButtonShowsItsWordOnOneLine() throws Exception {
        DrawerActivity drawer = openDrawer();
        // The one-line check is tied to this width, so the test first pins that the configuration
        // gives 320dp.
        assertEquals(320, drawer.getResources().getConfiguration().screenWidthDp);
        for (int id : new int[] {R.id.drawerBtn_home, R.id.drawerBtn_search, R.id.drawerBtn_setWallpaper,
                R.id.drawerBtn_groupManagement}) {
            Button button = (Button) drawer.findViewById(id);
            // The button's text is the failure message, naming the button that wrapped.
            assertEquals(button.getText().toString(), 1, button.getLineCount());
        }
    }
}
