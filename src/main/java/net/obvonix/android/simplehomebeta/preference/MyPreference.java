/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter puts one
 * value and commits immediately, using a single Editor created in the constructor. For each kind
 * of app (clock, calendar, browser, camera, contacts, mailer) it stores a "use default" flag plus
 * the chosen package and class names. The flags read back as false and the names as null until
 * set; the last selected group and spinner index read back as -1.
 */
package net.obvonix.android.simplehomebeta.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class MyPreference {
	/**
	 * All instances open this same file name, so values written through one MyPreference are
	 * visible to any other.
	 */
	private static final String PREF_KEY = "simplehome_pref";
	SharedPreferences pref;
	/**
	 * Reused by every setter; committing after each put keeps any change from waiting for a later
	 * call.
	 */
	SharedPreferences.Editor editor;

	/**
	 * The key strings are the stored identifiers; renaming any of them makes earlier saved values
	 * read back as defaults.
	 */
	private static final String KEY_LASTEST_SELECTED_GROUP = "key_lastest_selected_group";
	private static final String KEY_LASTEST_SPINNER_SELECTION = "key_lastest_spinner_selection";

	private static final String KEY_IS_DEFAULT_CLOCK = "key_is_default_clock";
	private static final String KEY_CLOCK_PACKAGE_NAME = "key_clock_package_name";
	private static final String KEY_CLOCK_CLASS_NAME = "key_clock_class_name";

	private static final String KEY_IS_DEFAULT_CALENDAR = "key_is_default_calendar";
	private static final String KEY_CALENDAR_PACKAGE_NAME = "key_calendar_package_name";
	private static final String KEY_CALENDAR_CLASS_NAME = "key_calendar_class_name";

	private static final String KEY_IS_DEFAULT_BROWSER = "key_is_default_browser";
	private static final String KEY_BROWSER_PACKAGE_NAME = "key_browser_package_name";
	private static final String KEY_BROWSER_CLASS_NAME = "key_browser_class_name";

	private static final String KEY_IS_DEFAULT_CAMERA = "key_is_default_camera";
	private static final String KEY_CAMERA_PACKAGE_NAME = "key_camera_package_name";
	private static final String KEY_CAMERA_CLASS_NAME = "key_camera_class_name";

	private static final String KEY_IS_DEFAULT_CONTACTS = "key_is_default_contacts";
	private static final String KEY_CONTACTS_PACKAGE_NAME = "key_contacts_package_name";
	private static final String KEY_CONTACTS_CLASS_NAME = "key_contacts_class_name";

	/**
	 * This key string is kept exactly as written; changing it would make a previously saved mailer
	 * flag read back as false.
	 */
	private static final String KEY_IS_DEFAULT_MAILER = "key_is_defaul_mailer";
	private static final String KEY_MAILER_PACKAGE_NAME = "key_mailer_package_name";
	private static final String KEY_MAILER_CLASS_NAME = "key_mailer_class_name";

	/**
	 * MODE_PRIVATE limits the file to this app.
	 */
	public MyPreference(Context context) {
		pref = context.getSharedPreferences(PREF_KEY,
				Context.MODE_PRIVATE);
		editor = pref.edit();
	}

	public void setLastestSelectedGroup(int groupNo) {
		editor.putInt(KEY_LASTEST_SELECTED_GROUP, groupNo);
		// commit writes synchronously before returning, so the caller waits for the disk write.
		editor.commit();
	}

	public int getLastestSelectedGroup() {
		// -1 means no group has been saved yet, since valid selections are written explicitly.
		return pref.getInt(KEY_LASTEST_SELECTED_GROUP, -1);
	}

	public int getLastestSpinnerSelection() {
		// -1 means no spinner index has been saved yet.
		return pref.getInt(KEY_LASTEST_SPINNER_SELECTION, -1);
	}

	public void setLastestSpinnerSelection(int index) {
		editor.putInt(KEY_LASTEST_SPINNER_SELECTION, index);
		editor.commit();
	}

	/*
	 * Clock App
	 */

	public void setDefaultClock(boolean value) {
		editor.putBoolean(KEY_IS_DEFAULT_CLOCK, value);
		editor.commit();
	}

	public boolean isDefaultClock() {
		// False until setDefaultClock(true) is stored, so callers should check this before using
		// the saved clock names.
		return pref.getBoolean(KEY_IS_DEFAULT_CLOCK, false);
	}

	public void setClockPackageName(String value) {
		editor.putString(KEY_CLOCK_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getClockPackageName() {
		// Null until a clock app has been saved.
		return pref.getString(KEY_CLOCK_PACKAGE_NAME, null);
	}

	public void setClockClassName(String value) {
		editor.putString(KEY_CLOCK_CLASS_NAME, value);
		editor.commit();
	}

	public String getClockClassName() {
		return pref.getString(KEY_CLOCK_CLASS_NAME, null);
	}

	/*
	 * Calendar App
	 */

	public void setDefaultCalendar(boolean value) {
		editor.putBoolean(KEY_IS_DEFAULT_CALENDAR, value);
		editor.commit();
	}

	public boolean isDefaultCalendar() {
		// False until setDefaultCalendar(true) has been stored.
		return pref.getBoolean(KEY_IS_DEFAULT_CALENDAR, false);
	}

	public void setCalendarPackageName(String value) {
		editor.putString(KEY_CALENDAR_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getCalendarPackageName() {
		return pref.getString(KEY_CALENDAR_PACKAGE_NAME, null);
	}

	public void setCalendarClassName(String value) {
		editor.putString(KEY_CALENDAR_CLASS_NAME, value);
		editor.commit();
	}

	public String getCalendarClassName() {
		return pref.getString(KEY_CALENDAR_CLASS_NAME, null);
	}

	/*
	 * Browser App
	 */

	public void setDefaultBrowser(boolean value) {
		editor.putBoolean(KEY_IS_DEFAULT_BROWSER, value);
		editor.commit();
	}

	public boolean isDefaultBrowser() {
		// False until setDefaultBrowser(true) has been stored.
		return pref.getBoolean(KEY_IS_DEFAULT_BROWSER, false);
	}

	public void setBrowserPackageName(String value) {
		editor.putString(KEY_BROWSER_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getBrowserPackageName() {
		return pref.getString(KEY_BROWSER_PACKAGE_NAME, null);
	}

	public void setBrowserClassName(String value) {
		editor.putString(KEY_BROWSER_CLASS_NAME, value);
		editor.commit();
	}

	public String getBrowserClassName() {
		return pref.getString(KEY_BROWSER_CLASS_NAME, null);
	}

	/*
	 * Camera App
	 */

	public void setDefaultCamera(boolean value) {
		editor.putBoolean(KEY_IS_DEFAULT_CAMERA, value);
		editor.commit();
	}

	public boolean isDefaultCamera() {
		// False until setDefaultCamera(true) has been stored.
		return pref.getBoolean(KEY_IS_DEFAULT_CAMERA, false);
	}

	public void setCameraPackageName(String value) {
		editor.putString(KEY_CAMERA_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getCameraPackageName() {
		return pref.getString(KEY_CAMERA_PACKAGE_NAME, null);
	}

	public void setCameraClassName(String value) {
		editor.putString(KEY_CAMERA_CLASS_NAME, value);
		editor.commit();
	}

	public String getCameraClassName() {
		return pref.getString(KEY_CAMERA_CLASS_NAME, null);
	}

	/*
	 * Contacts App
	 */

	public void setDefaultContacts(boolean value) {
		editor.putBoolean(KEY_IS_DEFAULT_CONTACTS, value);
		editor.commit();
	}

	public boolean isDefaultContacts() {
		// False until setDefaultContacts(true) has been stored.
		return pref.getBoolean(KEY_IS_DEFAULT_CONTACTS, false);
	}

	public void setContactsPackageName(String value) {
		editor.putString(KEY_CONTACTS_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getContactsPackageName() {
		return pref.getString(KEY_CONTACTS_PACKAGE_NAME, null);
	}

	public void setContactsClassName(String value) {
		editor.putString(KEY_CONTACTS_CLASS_NAME, value);
		editor.commit();
	}

	public String getContactsClassName() {
		return pref.getString(KEY_CONTACTS_CLASS_NAME, null);
	}

	/*
	 * Mailer App
	 */

	public void setDefaultMailer(boolean value) {
		// MailerListDialogFragment writes the package, then the class, then this flag, each in its
		// own commit, so the flag is written last.
		editor.putBoolean(KEY_IS_DEFAULT_MAILER, value);
		editor.commit();
	}

	public boolean isDefaultMailer() {
		// Reads the mailer flag under its exact stored key, defaulting to false.
		return pref.getBoolean(KEY_IS_DEFAULT_MAILER, false);
	}

	public void setMailerPackageName(String value) {
		editor.putString(KEY_MAILER_PACKAGE_NAME, value);
		editor.commit();
	}

	public String getMailerPackageName() {
		return pref.getString(KEY_MAILER_PACKAGE_NAME, null);
	}

	public void setMailerClassName(String value) {
		editor.putString(KEY_MAILER_CLASS_NAME, value);
		editor.commit();
	}

	public String getMailerClassName() {
		// Null until a mailer has been chosen with the default checkbox ticked.
		return pref.getString(KEY_MAILER_CLASS_NAME, null);
	}
}
