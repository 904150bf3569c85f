/*
 * Stores which apps (package and class name) belong to which group, in the group_apps table keyed
 * by the group's No. Every method opens its own database through a new DatabaseHelper and closes
 * it in a finally block, so no connection or state is kept between calls, and the static methods
 * can be called in any order. add writes many rows, update rewrites names by row No, and delete
 * clears a whole group. The read methods turn rows back into GroupApps objects.
 */
package net.obvonix.android.simplehomebeta.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obvonix.android.simplehomebeta.properties.GroupApps;

public class GroupAppsDB {
    public static final String TABLE_NAME  = "group_apps";

    /**
     * Inserts one row per list entry without a transaction, so earlier rows stay written when a
     * later one fails. An empty list inserts nothing and returns true; any failure shows a short
     * toast and returns false.
     */
    public static boolean add (Context context, List<GroupApps> list) {
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    long ret = 0;

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();

        try {
            ContentValues values;
            for (GroupApps app : list) {
                values = new ContentValues();
                values.put("GroupNo", app.getGroupId());
                values.put("PackageName", app.getPackageName());
                values.put("ClassName", app.getClassName());
                // One failed insert makes the whole call report failure.
                if (db.insert(TABLE_NAME, null, values) == -1) ret = -1;
            }
        } finally {
            db.close();
        }

        if (ret == -1) {
            Toast.makeText(context, "Insert failed", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    public static boolean update(Context context, List<GroupApps> list) {
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    long ret;

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();

        try {
            for (GroupApps apps : list) {
                ContentValues values = new ContentValues();
                // Null or empty names are left out so the stored value stays. If both are left
                // out, the values are empty, and SQLiteDatabase.update rejects that with an
                // IllegalArgumentException.
                if (apps.getClassName() != null && apps.getClassName().length() > 0) {
                    values.put("ClassName", apps.getClassName());
                }

                if (apps.getPackageName() != null && apps.getPackageName().length() > 0) {
                    values.put("PackageName", apps.getPackageName());
                }

                // Rows are matched by their own No from getId, not by GroupNo, and GroupNo is not
                // changed here.
                ret = db.update(TABLE_NAME, values, "No = ?", new String[]{String.valueOf(apps.getId())});
                if (ret == -1) {
                    // Stops at the first -1 and skips the remaining entries; the finally block
                    // still closes the database.
                    return false;
                }
            }
        } finally {
            db.close();
        }
        return true;
    }

    /**
     * Deletes every app row whose GroupNo matches; a group with no rows deletes nothing and still
     * returns true.
     */
    public static boolean delete(Context context, int GroupNo) {
    String whereClause;
    String whereArgs[];
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    int ret;

        whereClause = "GroupNo = ?";
        whereArgs = new String[]{String.valueOf(GroupNo)};
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        try {
            ret = db.delete(TABLE_NAME, whereClause, whereArgs);
        } finally {
            db.close();
        }

        if (ret == -1) {
            return false;
        }
        return true;
    }


    // Group Idをキーに、GroupAppsを組で読込む。
    public static List<GroupApps> read(Context context, int GroupNo) {
        ArrayList<GroupApps> list = new ArrayList<GroupApps>();
        StringBuilder sql = new StringBuilder();
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        GroupApps group;

        // GroupNo is an int, so concatenating it yields a plain numeric literal; for example, 3
        // gives "where GroupNo = 3".
        sql.append("select No, PackageName, ClassName from "+ TABLE_NAME + " where GroupNo = " + GroupNo);

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                // Only No, PackageName and ClassName are selected, so the returned objects carry
                // no group id.
                group = new GroupApps();
                group.setId(cursor.getInt(0));
                group.setPackageName(cursor.getString(1));
                group.setClassName(cursor.getString(2));
                list.add(group);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return list;
    }

    // テスト用: 全データ読み込み
    public static List<GroupApps> test_read(Context context) {
        ArrayList<GroupApps> list = new ArrayList<GroupApps>();
        StringBuilder sql = new StringBuilder();
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        GroupApps group;
        Cursor cursor;

        // Uses the same row mapping as read, but with no where clause it returns the apps of every
        // group.
        sql.append("select No, PackageName, ClassName from "+ TABLE_NAME + "");

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                group = new GroupApps();
                group.setId(cursor.getInt(0));
                group.setPackageName(cursor.getString(1));
                group.setClassName(cursor.getString(2));
                list.add(group);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return list;
    }
}
