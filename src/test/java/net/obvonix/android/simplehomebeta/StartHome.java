/*
 * Renders MainActivity with native graphics so its screen can be drawn into a bitmap and saved.
 * Apps are installed and notifications posted through Device before the activity is built, so the
 * list is filled when it is created. print walks the visible view tree, then the list rows are
 * printed from the adapter, and the decor view is saved as a PNG.
 */
package net.obvonix.android.simplehomebeta;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity as the home screen on the stand-in device (Device), with two
 * notifications posted, prints the texts that the screen shows and writes it to
 * target/home.png. Run it with `mvn test -Dtest=StartHome`; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHome {

    @Test
    public void start() throws Exception {
        Device.installApps();
        Device.post("com.google.android.gm", "New mail: lunch at noon?");
        Device.post("com.android.calendar", "Meeting in 15 minutes");

        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        // Sleeps 300 ms and then idles the main looper, so tasks queued on it during setup run
        // before the views are read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        print(root);
        ListView list = activity.findViewById(R.id.mainLiV_notifList);
        // The rows are built here from the adapter because print does not walk into a ListView.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("notification: " + list.getAdapter().getView(i, null, list)
                    .<TextView>findViewById(R.id.notiflist_appName).getText());
        }

        // Sizes the bitmap to the decor view, so the whole window is drawn into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        // FileOutputStream does not create folders, so this fails if the target folder is missing.
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to " + png.getAbsolutePath());
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        // ListView children are not walked, so the notification rows only come from the loop in
        // start.
        if (view instanceof ViewGroup && !(view instanceof ListView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
