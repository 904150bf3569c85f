/*
 * Pairs a group's number with its name; the no-argument constructor leaves the number 0 and the
 * name null until the setters fill them.
 */
package net.obvonix.android.simplehomebeta.properties;

/**
 * A stored group: No is its row number in grouplist, -1 for the drawer's "All" entry.
 */
public class Group {
	private int mNo;
	private String mName;

	public Group() {
	}

	public Group(int no, String name) {
		this.mNo = no;
		this.mName = name;
	}

	public int getNo() {
		return mNo;
	}

	public void setNo(int mNo) {
		this.mNo = mNo;
	}

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}
}
