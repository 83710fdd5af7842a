/*
 * Gson target for the getWallpaperDetails reply; a field absent from the JSON, such as rating in
 * the test's answer, stays null.
 */
package com.app.walper.connection.response;

import com.app.walper.model.Category;
import com.app.walper.model.Rating;
import com.app.walper.model.Tag;
import com.app.walper.model.Wallpaper;

import java.util.List;

public class ResponseWallpaperDetails {

    public String status;
    public Wallpaper wallpaper;
    public Rating rating;
    public List<Tag> tags;
    public List<Category> categories;
}
