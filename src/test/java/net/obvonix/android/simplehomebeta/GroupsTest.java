/*
 * Tests group management and the group editor as the user reaches them: openManagement goes home,
 * drawer, group button; names reads the Group items from the management list's adapter; and
 * nameDialog settles so a just-opened dialog exists, then fills its name field. Groups are seeded
 * through GroupDB and GroupAppsDB before opening, and each action is checked against the list, the
 * latest dialog or toast, and what the databases then hold.
 */
package net.obvonix.android.simplehomebeta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.obvonix.android.simplehomebeta.databases.GroupAppsDB;
import net.obvonix.android.simplehomebeta.databases.GroupDB;
import net.obvonix.android.simplehomebeta.properties.Group;
import net.obvonix.android.simplehomebeta.properties.GroupApps;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.installApps();
    }

    /** Opens group management the way the user does: home, drawer, group button. */
    private GroupManagementActivity openManagement() throws InterruptedException {
        // Reuses DrawerTest.openDrawer, so management is built from the intent the drawer's button
        // really started.
        DrawerActivity drawer = DrawerTest.openDrawer();
        drawer.findViewById(R.id.drawerBtn_groupManagement).performClick();
        GroupManagementActivity management = Robolectric.buildActivity(GroupManagementActivity.class,
                shadowOf(drawer).getNextStartedActivity()).setup().get();
        Device.settle();
        return management;
    }

    private static String names(GroupManagementActivity management) {
        ListView list = management.findViewById(R.id.gmBtn_grouplist);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads items, not row views, so names come straight from the adapter's list.
            names.append(((Group) list.getAdapter().getItem(i)).getName()).append(',');
        }
        return names.toString();
    }

    private static AlertDialog nameDialog(String name) throws InterruptedException {
        Device.settle();
        // Takes whichever AlertDialog was shown last and only types the name; pressing a button is
        // left to the caller.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.fragment_edit_input)).setText(name);
        return dialog;
    }

    @Test
    public void listsGroupsNewestFirstWithAnEmptyViewAndBackCloses() throws Exception {
        // Opened before any group exists, so the empty view must show.
        GroupManagementActivity empty = openManagement();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.gmEmptyView_grouplist).getVisibility());

        GroupDB.add(context, "Work");
        GroupDB.add(context, "Media");
        // A whole new home, drawer and management chain, so both groups are read fresh; Media,
        // added last, lists first.
        GroupManagementActivity management = openManagement();
        assertEquals("Media,Work,", names(management));
        assertEquals(View.GONE, management.findViewById(R.id.gmEmptyView_grouplist).getVisibility());

        management.findViewById(R.id.groupManageBtn_back).performClick();
        assertTrue(management.isFinishing());
    }

    @Test
    public void addGroupNeedsANameThenCreatesItAndOpensItsEditor() throws Exception {
        GroupDB.add(context, "Work");
        GroupManagementActivity management = openManagement();
        management.findViewById(R.id.groupManageBtn_addGroup).performClick();
        AlertDialog dialog = nameDialog("");
        // An empty name makes the positive button show a second alert with the name_has_not_enterd
        // message and store nothing, so the count stays 1.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals(management.getString(R.string.name_has_not_enterd),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, GroupDB.read(context).size());

        management.findViewById(R.id.groupManageBtn_addGroup).performClick();
        nameDialog("Games").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        Intent editor = shadowOf(management).getNextStartedActivity();
        assertEquals(EditGroupActivity.class.getName(), editor.getComponent().getClassName());
        // Games is the second stored group, so it gets number 2 and the editor is started with it
        // as editNo.
        assertEquals(2, editor.getIntExtra("editNo", -1));

        // Back from the editor, without saving.
        shadowOf(management).receiveResult(editor, Activity.RESULT_CANCELED, null);
        // The group exists once named, whether or not the editor saves, and the list shows it
        // first on return.
        assertEquals("Games,Work,", names(management));
    }

    @Test
    public void longPressRenamesOrDeletesAGroupWithItsApps() throws Exception {
        GroupDB.add(context, "Work");
        GroupDB.add(context, "Media");
        // Work, group 1, holds Mail; Media, group 2, holds Camera.
        GroupAppsDB.add(context, Arrays.asList(DrawerTest.app(1, "com.google.android.gm"), DrawerTest.app(2, "com.android.camera")));
        GroupManagementActivity management = openManagement();
        ListView list = management.findViewById(R.id.gmBtn_grouplist);

        // Row 1 is Work: a long press opens an options dialog instead of the editor, and its item
        // 0 renames.
        longPress(list, 1);
        assertNull(shadowOf(management).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        nameDialog("Office").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        // Renaming keeps the group's place in the list.
        assertEquals("Media,Office,", names(management));
        assertEquals(management.getString(R.string.group_name_was_changed), ShadowToast.getTextOfLatestToast());

        // Row 0 is Media; item 1 asks for confirmation, and that dialog's positive button deletes
        // the group.
        longPress(list, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Device.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.settle();
        assertEquals("Office,", names(management));
        // A freshly opened screen shows the same list, so the deletion reached the database.
        assertEquals("Office,", names(openManagement()));
        assertEquals(management.getString(R.string.has_been_deleted), ShadowToast.getTextOfLatestToast());
        // Deleting group 2 removes its app rows too and leaves group 1's alone.
        assertEquals(0, GroupAppsDB.read(context, 2).size());
        assertEquals(1, GroupAppsDB.read(context, 1).size());
    }

    /**
     * Sends the Done editor action from the name field instead of pressing a dialog button.
     */
    private static void done(String name) throws InterruptedException {
        ((EditText) nameDialog(name).findViewById(R.id.fragment_edit_input)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Device.settle();
    }

    @Test
    public void doneKeyGivesTheDialogsOwnButtonResultInEachMode() throws Exception {
        GroupManagementActivity management = openManagement();
        management.findViewById(R.id.groupManageBtn_addGroup).performClick();
        // In add mode an empty name gives the same alert as the positive button does, and nothing
        // is stored.
        done("");
        assertEquals(management.getString(R.string.name_has_not_enterd),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, GroupDB.read(context).size());

        management.findViewById(R.id.groupManageBtn_addGroup).performClick();
        done("Games");
        Intent editor = shadowOf(management).getNextStartedActivity();
        // The first group stored gets number 1.
        assertEquals(1, editor.getIntExtra("editNo", -1));
        shadowOf(management).receiveResult(editor, Activity.RESULT_CANCELED, null);
        assertEquals("Games,", names(management));

        longPress((ListView) management.findViewById(R.id.gmBtn_grouplist), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // In rename mode Done renames the only group in place, with the rename toast, and adds
        // none.
        done("Puzzles");
        assertEquals("Puzzles,", names(management));
        assertEquals(management.getString(R.string.group_name_was_changed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, GroupDB.read(context).size());
    }

    /** A finger held on a row past the long-press time, then lifted. */
    private static void longPress(ListView list, int position) {
        // Runs pending layout so getChildAt finds the laid-out row view.
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getChildAt(position);
        // Touches at the row's vertical middle, 10 px in from the list's left edge.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Advancing the looper clock a full second passes the long-press timeout, so the
        // long-press check posted on ACTION_DOWN fires before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ACTION_UP reuses the down time so it ends the same gesture; the final idle runs anything
        // the release posts.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editorShowsMembersFirstFiltersAndSavesTheCheckedApps() throws Exception {
        GroupDB.add(context, "Work");
        GroupAppsDB.add(context, Arrays.asList(DrawerTest.app(1, "com.google.android.gm"), DrawerTest.app(1, "com.android.calendar")));
        GroupManagementActivity management = openManagement();
        // A plain tap on a group row starts its editor; the editor is built from that intent so it
        // receives the group's number.
        shadowOf((ListView) management.findViewById(R.id.gmBtn_grouplist)).performItemClick(0);
        Intent started = shadowOf(management).getNextStartedActivity();
        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class, started).setup().get();
        Device.settle();

        ListView list = (ListView) editor.findViewById(R.id.editGroupLiV_applist);
        // Members come first, ticked and sorted by label, then every other launcher app by label;
        // "+" marks a ticked row.
        assertEquals("Calendar+,Mail+,Browser,Camera,Clock,Contacts,Play Store,SimpleHome β,", rows(list));

        // Untick Mail, then find Camera by name and tick it.
        list.getAdapter().getView(1, null, list).performClick();
        editor.findViewById(R.id.editGroupBtn_search).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editGroup_actionBar_search).getVisibility());
        ((SearchView) editor.findViewById(R.id.editGroup_searchView)).setQuery("cam", false);
        Device.settle();
        assertEquals("Camera,", rows(list));
        list.getAdapter().getView(0, null, list).performClick();
        editor.findViewById(R.id.editGroupBtn_close).performClick();
        Device.settle();
        // Ticks survive clearing the filter, and closing the search does not regroup the list:
        // Camera stays among the non-members.
        assertEquals("Calendar+,Mail,Browser,Camera+,Clock,Contacts,Play Store,SimpleHome β,", rows(list));

        // Saving stores just the ticked apps in list order, Calendar then Camera, returns
        // RESULT_OK, finishes and shows the saved toast.
        editor.findViewById(R.id.editGroupBtn_save).performClick();
        List<GroupApps> saved = GroupAppsDB.read(context, 1);
        assertEquals(2, saved.size());
        assertEquals("com.android.calendar", saved.get(0).getPackageName());
        assertEquals("com.android.camera", saved.get(1).getPackageName());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(editor.isFinishing());
        assertEquals(editor.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorBackLeavesWithoutSaving() throws Exception {
        GroupDB.add(context, "Work");
        GroupAppsDB.add(context, Arrays.asList(DrawerTest.app(1, "com.google.android.gm")));
        // Started directly with editNo 1, without the management screen.
        EditGroupActivity editor = Robolectric.buildActivity(EditGroupActivity.class,
                new Intent(context, EditGroupActivity.class).putExtra("editNo", 1)).setup().get();
        Device.settle();
        ListView list = (ListView) editor.findViewById(R.id.editGroupLiV_applist);
        // Row 0 is Mail, the only member; unticking it and going back must leave the stored row in
        // place.
        list.getAdapter().getView(0, null, list).performClick();
        editor.findViewById(R.id.editGroupBtn_back).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(1, GroupAppsDB.read(context, 1).size());
    }

    /**
     * Fresh views per position, so each checkbox shows the adapter's current state rather than a
     * recycled view's; the text is each item's string form.
     */
    private static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(list.getAdapter().getItem(i))
                    .append(((android.widget.CheckBox) row.findViewById(R.id.edit_group_applist_check)).isChecked() ? "+" : "")
                    .append(',');
        }
        return rows.toString();
    }
}
