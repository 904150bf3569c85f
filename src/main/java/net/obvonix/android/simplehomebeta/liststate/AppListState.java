/*
 * Holds one app row's label, icon, package name and class name for list adapters. toString returns
 * the label, so an adapter that renders items as text shows the app title.
 */
package net.obvonix.android.simplehomebeta.liststate;

import android.graphics.drawable.Drawable;

public class AppListState {
	private String mAppTitle;
	private String mAppPackageName;
	private String mAppClassName;
	private Drawable mDrawable;

	public String getAppClassName() {
		return mAppClassName;
	}

	public void setAppClassName(String mAppClassName) {
		this.mAppClassName = mAppClassName;
	}

	public String getAppPackageName() {
		return mAppPackageName;
	}

	public void setAppPackageName(String mAppPackageName) {
		this.mAppPackageName = mAppPackageName;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setDrawable(Drawable mDrawable) {
		this.mDrawable = mDrawable;
		// Setting the icon also dims it to alpha 160 of 255; the drawable must be non-null, since
		// setAlpha is called on it directly.
		this.mDrawable.setAlpha(160);
	}

	public String getAppTitle() {
		return mAppTitle;
	}

	public void setAppTitle(String mAppTitle) {
		this.mAppTitle = mAppTitle;
	}

	@Override
	public String toString() {
		return mAppTitle;
	}
}
