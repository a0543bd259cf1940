/*
 * Keeps a small SQLite list of picked apps in earndogecoin.db, one row per pick holding an
 * autoincrement row id, the app's id and its package name. Rows go in one at a time, come back
 * together as string maps in id order, and leave by row id. Each method opens the database on
 * demand, so callers need no setup call.
 */
package com.alvavio.earndogecoin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The apps picked on the Apps screen, kept until the Notifications screen finds them installed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TABLE_APPS = "apps";

    public DatabaseHelper(Context context) {
        super(context, "earndogecoin.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet. AUTOINCREMENT keeps the
        // ids of deleted rows from being reused. There is no unique constraint, so picking the
        // same app twice stores two rows.
        db.execSQL("CREATE TABLE " + TABLE_APPS
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, app_id TEXT, package_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertApp(String appId, String packageName) {
        ContentValues values = new ContentValues();
        values.put("app_id", appId);
        values.put("package_name", packageName);
        getWritableDatabase().insert(TABLE_APPS, null, values);
    }

    public ArrayList<HashMap<String,String>> apps() {
        ArrayList<HashMap<String,String>> appList = new ArrayList<>();
        // Sorting by id returns the oldest pick first. getString on the INTEGER id gives its text,
        // so row id 3 comes back as "3".
        Cursor cursor = getReadableDatabase().query(TABLE_APPS, new String[]{"id", "app_id", "package_name"},
                null, null, null, null, "id");
        while (cursor.moveToNext()) {
            HashMap<String,String> app = new HashMap<>();
            app.put("id", cursor.getString(0));
            app.put("app_id", cursor.getString(1));
            app.put("package_name", cursor.getString(2));
            appList.add(app);
        }
        cursor.close();
        return appList;
    }

    public int getRowCount() {
        // queryNumEntries returns a long, which is narrowed to int here.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APPS);
    }

    public void deleteApp(int id) {
        // The argument is the row's id column, not app_id; an id with no row deletes nothing.
        getWritableDatabase().delete(TABLE_APPS, "id = ?", new String[]{String.valueOf(id)});
    }
}
