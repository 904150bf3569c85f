/*
 * Mutable holder for one group membership row; every field starts at 0 or null, and callers set
 * them one by one.
 */
package net.obvonix.android.simplehomebeta.properties;

/**
 * One row of group_apps: an activity, by package and class, that belongs to the group GroupNo.
 */
public class GroupApps {
	private int mId;
	/**
	 * The number of the group the row belongs to; DrawerTest.app(1, ...) sets it to 1 to put an
	 * activity in the first stored group.
	 */
	private int mGroupId;
	private String mPackageName;
	private String mClassName;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public int getGroupId() {
		return mGroupId;
	}

	public void setGroupId(int mGroupId) {
		this.mGroupId = mGroupId;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String mPackageName) {
		this.mPackageName = mPackageName;
	}

	public String getClassName() {
		return mClassName;
	}

	public void setClassName(String mClassName) {
		this.mClassName = mClassName;
	}
}
