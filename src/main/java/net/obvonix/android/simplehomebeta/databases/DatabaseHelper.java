/*
 * Opens the app's SQLite database at version 1 and, when it is first created, builds the three
 * tables used by NotificationDB, GroupDB and GroupAppsDB. Each table has an autoincrementing
 * integer No as its key. GroupAppsDB rows point at a group through GroupNo, but no foreign key is
 * declared, so removing a group row does not remove its app rows.
 */
package net.obvonix.android.simplehomebeta.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME  = "simplehomebeta_db";
    private static final int    DB_VER   = 1;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VER);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        sql  = "create table " + NotificationDB.TABLE_NAME + " (No integer primary key autoincrement,PackageName text,Message text)";
        db.execSQL(sql);
        sql  = "create table " + GroupDB.TABLE_NAME + " (No integer primary key autoincrement,Name text)";
        db.execSQL(sql);
        sql  = "create table " + GroupAppsDB.TABLE_NAME + " (No integer primary key autoincrement,GroupNo integer,PackageName text,ClassName text)";
        db.execSQL(sql);
    }

    /**
     * Nothing runs on upgrade, so a version bump leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
