/*
 * Lazily created SQLite helper for walper.db at schema version 1, with a single wallpaper table.
 * Callers reach the table through the DAO this helper owns, and the DAO opens readable or writable
 * databases through the helper on each call.
 */
package com.app.walper.room;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDatabase extends SQLiteOpenHelper {

    private static AppDatabase INSTANCE;

    private final DAO dao = new DAO(this);

    private AppDatabase(Context context) {
        super(context, "walper.db", null, 1);
    }

    public static synchronized AppDatabase getDb(Context context) {
        // Holding the application context means the shared instance keeps no activity alive;
        // synchronized so that two concurrent first calls cannot build two helpers.
        if (INSTANCE == null) INSTANCE = new AppDatabase(context.getApplicationContext());
        return INSTANCE;
    }

    public DAO getDAO() {
        return dao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; the columns mirror the Wallpaper
        // fields, and id is the primary key.
        db.execSQL("CREATE TABLE wallpaper (id INTEGER PRIMARY KEY, name TEXT, image TEXT, avg_rate REAL,"
                + " total_view INTEGER, total_download INTEGER, source TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
