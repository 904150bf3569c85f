/*
 * Brings MainActivity forward whenever a broadcast reaches this receiver; the intent's contents
 * are not inspected.
 */
package net.obvonix.android.simplehomebeta.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.obvonix.android.simplehomebeta.MainActivity;

public class HomeButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent homeIntent = new Intent(context, MainActivity.class);
        // Single-top delivers the intent to a MainActivity already at the top instead of stacking
        // a second copy.
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(homeIntent);
    }
}
