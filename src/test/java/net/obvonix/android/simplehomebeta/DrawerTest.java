package net.obvonix.android.simplehomebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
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

import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.databases.GroupDB;
import net.obvonix.android.simplehomebeta.preference.MyPreference;
import net.obvonix.android.simplehomebeta.properties.Group;
import net.obvonix.android.simplehomebeta.properties.GroupApps;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() {
        Device.installApps();
    }

    static DrawerActivity openDrawer() throws InterruptedException {
        MainActivity main = HomeTest.startHome();
        main.findViewById(R.id.mainBtn_Drawer).performClick();
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        Device.settle();
        return drawer;
    }

    private static String titles(DrawerActivity drawer) {
        ListView list = (ListView) drawer.findViewById(R.id.drawerLiV_appList);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.append(list.getAdapter().getItem(i)).append(',');
        }
        return titles.toString();
    }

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
        assertEquals("Browser,Calendar,Camera,Clock,Contacts,Mail,Play Store,SimpleHome β,", titles(drawer));
        assertTrue(((TextView) drawer.findViewById(R.id.drawerTeV_time)).getText().toString().matches("\\d\\d:\\d\\d"));

        ListView list = (ListView) drawer.findViewById(R.id.drawerLiV_appList);
        shadowOf(list).performItemClick(2);
        assertEquals("com.android.camera",
                shadowOf(drawer).getNextStartedActivity().getComponent().getPackageName());

        drawer.findViewById(R.id.drawerBtn_home).performClick();
        assertTrue(drawer.isFinishing());
    }

    @Test
    public void pickedGroupListsItsInstalledAppsInStoredOrderAndIsRemembered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        GroupDB.add(context, "Work");
        GroupDB.add(context, "Media");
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

        DrawerActivity again = openDrawer();
        assertEquals(1, ((IcsSpinner) again.findViewById(R.id.spinner_header)).getSelectedItemPosition());
        assertEquals("Mail,Calendar,", titles(again));
    }

    @Test
    public void storedSelectionPastTheEndFallsBackToTheFirstEntry() throws Exception {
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
        drawer.findViewById(R.id.drawerBtn_setWallpaper).performClick();
        Intent started = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        assertEquals(Intent.ACTION_SET_WALLPAPER,
                ((Intent) started.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void groupButtonOpensManagementAndComingBackRebuildsTheSpinner() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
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
        shadowOf(drawer).receiveResult(started, Activity.RESULT_CANCELED, null);
        Device.settle();
        assertEquals(2, spinner.getCount());
        assertEquals("Games", ((Group) spinner.getItemAtPosition(0)).getName());
        assertEquals(0, spinner.getSelectedItemPosition());
        assertEquals("", titles(drawer));
    }
}
