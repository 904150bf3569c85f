/*
 * Records notification history rows (package name and message) in notification_history and reads
 * them back as NotificationInfo objects. Each method opens its own database through DatabaseHelper
 * and closes it in a finally block, so no connection outlives a call. Rows are added one at a
 * time, edited or removed by their No, wiped together by delete_all, and read newest first.
 */
package net.obvonix.android.simplehomebeta.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.obvonix.android.simplehomebeta.properties.NotificationInfo;

public class NotificationDB {
    public static final String TABLE_NAME  = "notification_history";

    /**
     * Inserts a single row, with No assigned by autoincrement, so any id held by notiInfo is
     * ignored. A failed insert (-1) shows a short toast and returns false.
     */
    public static boolean add(Context context, NotificationInfo notiInfo) {
        ContentValues values;
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        long ret;

        values = new ContentValues();
        values.put("PackageName", notiInfo.getPackageName());
        values.put("Message", notiInfo.getMessage());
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

    public static boolean update(Context context, NotificationInfo info) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        // Null or empty fields are skipped so the stored value stays. If both are skipped, the
        // values are empty, and SQLiteDatabase.update rejects that with an
        // IllegalArgumentException.
        if (info.getPackageName() != null && info.getPackageName().length() > 0) {
            values.put("PackageName", info.getPackageName());
        }

        if (info.getMessage() != null && info.getMessage().length() > 0) {
            values.put("Message", info.getMessage());
        }

        long ret;
        try {
            // The row is chosen by matching info.getId() against No; an id with no row updates
            // nothing and still returns true.
            ret = db.update(TABLE_NAME, values, "No = ?", new String[]{String.valueOf(info.getId())});
        } finally {
            db.close();
        }
        if (ret == -1) {
            return false;
        }
        return true;

    }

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

    /**
     * A null where clause deletes every row in the table; an already empty table still returns
     * true.
     */
    public static boolean delete_all(Context context) {
        int ret;

        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            ret = db.delete(TABLE_NAME, null, null);
        } finally {
            db.close();
        }

        if (ret == -1) {
            return false;
        }
        return true;
    }

    public static List<NotificationInfo> read(Context context) {
        ArrayList<NotificationInfo> list = new ArrayList<NotificationInfo>();
        StringBuilder sql = new StringBuilder();
        DatabaseHelper dbHelper;
        SQLiteDatabase db;
        Cursor cursor;
        NotificationInfo notificationInfo;

        // The table name is written out here rather than taken from TABLE_NAME, so the two must
        // stay the same; descending No puts the newest notification first.
        sql.append("select No, PackageName, Message from notification_history order by No desc");

        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getReadableDatabase();
        try {
            cursor = db.rawQuery(sql.toString(), null);
            while (cursor.moveToNext()) {
                notificationInfo = new NotificationInfo();
                notificationInfo.setId(cursor.getInt(0));
                notificationInfo.setPackageName(cursor.getString(1));
                notificationInfo.setMessage(cursor.getString(2));
                list.add(notificationInfo);
            }
            cursor.close();
        } finally {
            db.close();
        }
        return list;
    }
}
