/*
 * A mutable holder filled through setters; only the description and the icon can be read back from
 * it, and the icon may be null, so code drawing it must check.
 */
package net.obvonix.android.simplehomebeta.liststate;

import android.graphics.drawable.Drawable;

/**
 * One row of the home screen's notification list: the stored row's number, the posting package,
 * its icon (null when the package is gone) and the text.
 */
public class NotificationListState {
	/**
	 * Stays 0 until setId is called.
	 */
	private int mId;
	private String mPackageName;
	private String mDescription;
	private Drawable mIcon;

	public void setId(int mId) {
		this.mId = mId;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String mDescription) {
		this.mDescription = mDescription;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	public void setIcon(Drawable mIcon) {
		this.mIcon = mIcon;
	}
}
