/*
 * Reads and writes rows of the wallpaper table through the AppDatabase helper, mapping columns one
 * to one onto WallpaperEntity fields. Inserting replaces any row that has the same id. Deletes and
 * lookups go by id, and a lookup that finds no row returns null, which the test reads as not
 * stored.
 */
package com.app.walper.room;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.app.walper.room.table.WallpaperEntity;

public class DAO {

    private final AppDatabase db;

    /**
     * The constructor is package-private, so AppDatabase creates the DAO it hands out.
     */
    DAO(AppDatabase db) {
        this.db = db;
    }

    public void insertWallpaper(WallpaperEntity entity) {
        ContentValues values = new ContentValues();
        values.put("id", entity.id);
        values.put("name", entity.name);
        values.put("image", entity.image);
        values.put("avg_rate", entity.avg_rate);
        values.put("total_view", entity.total_view);
        values.put("total_download", entity.total_download);
        values.put("source", entity.source);
        // With CONFLICT_REPLACE, a second insert of id 1 overwrites the first row instead of
        // failing, so storing the same wallpaper twice leaves one row.
        db.getWritableDatabase().insertWithOnConflict("wallpaper", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteWallpaper(Long id) {
        // Deleting an id that has no row removes nothing and raises no error.
        db.getWritableDatabase().delete("wallpaper", "id = ?", new String[]{String.valueOf(id)});
    }

    public WallpaperEntity getWallpaper(Long id) {
        // id is the primary key, so at most one row matches.
        Cursor c = db.getReadableDatabase().query("wallpaper", null, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // When no row exists for the id, the method returns null.
            if (!c.moveToFirst()) return null;
            WallpaperEntity entity = new WallpaperEntity();
            entity.id = c.getLong(c.getColumnIndexOrThrow("id"));
            entity.name = c.getString(c.getColumnIndexOrThrow("name"));
            entity.image = c.getString(c.getColumnIndexOrThrow("image"));
            entity.avg_rate = c.getDouble(c.getColumnIndexOrThrow("avg_rate"));
            entity.total_view = c.getLong(c.getColumnIndexOrThrow("total_view"));
            entity.total_download = c.getLong(c.getColumnIndexOrThrow("total_download"));
            entity.source = c.getString(c.getColumnIndexOrThrow("source"));
            return entity;
        } finally {
            // The finally block closes the cursor on every path, including the early null return.
            c.close();
        }
    }
}
