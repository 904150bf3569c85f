/*
 * Holds one app row's label, icon, package name and class name, plus a checked flag that a list
 * can toggle and read back. toString returns the label, so text-based adapters show the app title.
 */
package net.obvonix.android.simplehomebeta.liststate;

import android.graphics.drawable.Drawable;

public class EditGroupAppListState {
	private String mAppTitle;
	private Drawable mDrawable;
	private String mAppPackageName;
	private String mAppClassName;
	/**
	 * Starts as false until setChecked is called.
	 */
	private boolean mChecked;

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
		// Dims the icon to alpha 160 of 255; a null drawable cannot be passed, because setAlpha is
		// called on it.
		this.mDrawable.setAlpha(160);
	}

	public String getAppTitle() {
		return mAppTitle;
	}

	public void setAppTitle(String mAppTitle) {
		this.mAppTitle = mAppTitle;
	}

	public String getAppPackageName() {
		return mAppPackageName;
	}

	public void setAppPackageName(String mAppPackageName) {
		this.mAppPackageName = mAppPackageName;
	}

	public String getAppClassName() {
		return mAppClassName;
	}

	public void setAppClassName(String mAppClassName) {
		this.mAppClassName = mAppClassName;
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean mChecked) {
		this.mChecked = mChecked;
	}

	@Override
	public String toString() {
		// Returns null if no title was set.
		return mAppTitle;
	}

}
