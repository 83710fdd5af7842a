package com.app.walper.room.table;

import com.app.walper.model.Wallpaper;

public class WallpaperEntity {

    public Long id;
    public String name;
    public String image;
    public Double avg_rate;
    public Long total_view;
    public Long total_download;
    public String source;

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
