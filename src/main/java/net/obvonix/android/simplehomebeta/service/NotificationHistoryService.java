/*
 * Turns each posted notification straight into one stored row, with no filtering by package and no
 * check for repeats.
 */
package net.obvonix.android.simplehomebeta.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import net.obvonix.android.simplehomebeta.databases.NotificationDB;
import net.obvonix.android.simplehomebeta.properties.NotificationInfo;

/**
 * Receives the notifications that apps post on the device and stores each one's package and text
 * (its ticker text, or EXTRA_TEXT where it has none) in NotificationDB for the home screen.
 */
public class NotificationHistoryService extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		Notification notification = sbn.getNotification();
		CharSequence text = notification.tickerText;
		// Ticker text wins; a notification built with only setContentText, as Device.post builds,
		// has none and falls back to EXTRA_TEXT.
		if (text == null) {
			text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
		}

		NotificationInfo info = new NotificationInfo();
		info.setPackageName(sbn.getPackageName());
		// With neither text, the row is still stored, with a null message.
		info.setMessage(text == null ? null : text.toString());
		NotificationDB.add(this, info);
	}
}
