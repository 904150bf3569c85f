/*
 * Carries one notification from the listener service to NotificationDB.add; the service sets only
 * the package and message, so the id stays 0 there.
 */
package net.obvonix.android.simplehomebeta.properties;

/**
 * One row of notification_history: the posting package and the notification's text.
 */
public class NotificationInfo {
	private int mId;
	private String mPackageName;
	/**
	 * Null when the notification had neither ticker text nor EXTRA_TEXT.
	 */
	private String mMessage;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String mMessage) {
		this.mMessage = mMessage;
	}
}
