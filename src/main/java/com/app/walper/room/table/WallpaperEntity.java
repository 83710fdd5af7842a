/*
 * Wallpaper subtype used as a row of the wallpaper table; entity() copies the seven fields of a
 * fetched Wallpaper so the copy can be passed to DAO.insertWallpaper.
 */
package com.app.walper.room.table;

import com.app.walper.model.Wallpaper;

// the stored columns are those of the wallpaper
public class WallpaperEntity extends Wallpaper {

    /**
     * The copy shares the field values, which are Long, String and Double objects that cannot
     * change.
     */
    public static WallpaperEntity entity(Wallpaper wallpaper) {
        WallpaperEntity entity = new WallpaperEntity();
        entity.id = wallpaper.id;
        entity.name = wallpaper.name;
        entity.image = wallpaper.image;
        entity.avg_rate = wallpaper.avg_rate;
        entity.total_view = wallpaper.total_view;
        entity.total_download = wallpaper.total_download;
        entity.source = wallpaper.source;
        return entity;
    }
}
