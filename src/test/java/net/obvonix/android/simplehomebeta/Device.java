/*
 * Prepares Robolectric's shadow package manager and main looper for the tests: installApps
 * registers seven packages and gives the app its own icon, so the drawer sees eight launcher
 * entries. post pushes a notification through NotificationHistoryService into the database, and
 * settle drains pending work. Tests call installApps from their @Before and call settle after any
 * step that starts background work, before asserting on its result.
 */
package net.obvonix.android.simplehomebeta;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import net.obvonix.android.simplehomebeta.service.NotificationHistoryService;

/**
 * The stand-in device for the start and the tests: Robolectric's package manager with a few
 * installed apps, each with a launcher activity (package + ".Main"), an icon of its own colour and
 * the intent filter that the home buttons and their choosers query.
 */
public final class Device {

    public static void installApps() {
        install("com.android.vending", "Play Store", 0xFF01875F);
        install("com.android.browser", "Browser", 0xFF1A73E8,
                filter(Intent.ACTION_VIEW, "http", Intent.CATEGORY_DEFAULT, Intent.CATEGORY_BROWSABLE));
        install("com.android.camera", "Camera", 0xFF5F6368,
                filter(MediaStore.ACTION_IMAGE_CAPTURE, null, Intent.CATEGORY_DEFAULT));
        IntentFilter contacts = filter(Intent.ACTION_PICK, "content", Intent.CATEGORY_DEFAULT);
        // Narrows the content scheme to the contacts authority, so PICK on a contacts URI matches
        // but PICK on any other content URI does not.
        contacts.addDataAuthority(ContactsContract.AUTHORITY, null);
        install("com.android.contacts", "Contacts", 0xFFE8710A, contacts);
        install("com.google.android.gm", "Mail", 0xFFD93025, filter(Intent.ACTION_SENDTO, "mailto"));
        install("com.android.deskclock", "Clock", 0xFF9334E6, filter("android.intent.action.SET_ALARM", null));
        install("com.android.calendar", "Calendar", 0xFF188038,
                IntentFilter.create(Intent.ACTION_EDIT, "vnd.android.cursor.item/event"));
        // Robolectric gives no package an icon of its own, the app itself included.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon(
                BuildConfig.class.getPackage().getName(), RuntimeEnvironment.getApplication().getDrawable(R.drawable.ic_launcher));
    }

    /**
     * Registers the package and one activity named package plus ".Main", with the label, a
     * MAIN/LAUNCHER filter, any extra filters and a solid colour icon.
     */
    private static void install(String packageName, String label, int color, IntentFilter... filters) {
        ApplicationInfo app = new ApplicationInfo();
        app.packageName = packageName;
        app.nonLocalizedLabel = label;
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = app;

        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        // Labelling the activity as well as the application gives each drawer row the same text,
        // since rows show activity labels.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        pm.addIntentFilterForActivity(component, filter(Intent.ACTION_MAIN, null, Intent.CATEGORY_LAUNCHER));
        for (IntentFilter filter : filters) {
            pm.addIntentFilterForActivity(component, filter);
        }
        pm.setApplicationIcon(packageName, new ColorDrawable(color));
    }

    /** Hands a notification to the app's listener service, as Android does when an app posts one. */
    public static void post(String packageName, String text) {
        // Only the content text is set, so tickerText stays null and the service stores
        // EXTRA_TEXT.
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication())
                .setContentText(text).build();
        // A new service instance is built for each post; the notification gets id 1, no tag and
        // the current time.
        Robolectric.buildService(NotificationHistoryService.class).create().get()
                .onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null, 0, 0,
                        notification, Process.myUserHandle(), null, System.currentTimeMillis()));
    }

    /** Lets the clock's timer and the AsyncTasks and filters run, then the main looper. */
    public static void settle() throws InterruptedException {
        // Ten rounds of a 30 ms real sleep and a main-looper idle, about 300 ms in all: the sleeps
        // let other threads finish, and each idle runs what they posted back; work posted after
        // the last round is left pending.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static IntentFilter filter(String action, String scheme, String... categories) {
        IntentFilter filter = new IntentFilter(action);
        for (String category : categories) {
            filter.addCategory(category);
        }
        // A null scheme leaves the filter without data, so it matches only intents that carry no
        // data, such as SET_ALARM here.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        return filter;
    }
}
