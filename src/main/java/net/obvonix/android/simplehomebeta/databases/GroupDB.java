/*
 * Keeps the list of named groups in the grouplist table, whose No is the group's id. Each call
 * opens a fresh database through DatabaseHelper and closes it in finally, so calls share no state.
 * add creates a group, update renames one by No, and delete removes one. read lists groups newest
 * first, and read_lastest_no reports the highest No.
 */
package net.obvonix.android.simplehomebeta.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obvonix.android.simplehomebeta.properties.Group;

public class GroupDB {
    public static final String TABLE_NAME  = "grouplist";
    /**
     * Inserts a group with the given name, with the new No assigned by the table's autoincrement;
     * a failed insert shows a toast and returns false.
     */
    public static boolean add(Context context, String name) {
        ContentValues values;
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        long ret;

        values = new ContentValues();
        values.put("Name", name);
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        try {
            ret = db.insert(TABLE_NAME, null, values);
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

    /**
     * Renames the row whose No equals Id; an Id with no row changes nothing and still returns
     * true.
     */
    public static boolean update(Context context, int Id, String name) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("Name", name);

        long ret;
        try {
            ret = db.update(TABLE_NAME, values, "No = ?", new String[]{String.valueOf(Id)});
        } finally {
            db.close();
        }
        if (ret == -1) {
            return false;
        }
        return true;
    }

    /**
     * Removes only the group row; its app rows in group_apps are left for GroupAppsDB.delete.
     */
    public static boolean delete(Context context, int No) {
        String whereClause;
        String whereArgs[];
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        int ret;

        whereClause = "No = ?";
        whereArgs = new String[]{String.valueOf(No)};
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

    public static List<Group> read(Context context) {
    ArrayList<Group> list = new ArrayList<Group>();
    StringBuilder sql = new StringBuilder();
    DatabaseHelper dbHelper;
    SQLiteDatabase db;
    Cursor cursor;
    Group group;

        // Descending No puts the most recently added group first, since autoincrement hands out
        // only increasing numbers.
        sql.append("select No, Name from "+ TABLE_NAME + " order by No desc");

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                group = new Group();
                group.setNo(cursor.getInt(0));
                group.setName(cursor.getString(1));
                list.add(group);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return list;
    }

    // 最新のIDを取得する
    public static int read_lastest_no(Context context) {
        int result = 0;
        // With limit 1 the loop runs at most once, so result is the largest No, or 0 when the
        // table is empty; for example, groups 1, 2 and 5 give 5.
        final String sql = "select No from " + TABLE_NAME + " order by No desc limit 1";
        final DatabaseHelper dbHelper = new DatabaseHelper(context);
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        try {
            final Cursor cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                result = cursor.getInt(0);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return result;
    }


}
