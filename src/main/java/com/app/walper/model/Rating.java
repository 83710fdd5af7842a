package com.app.walper.model;

public class Rating {

    // the server's id; set once the rating is stored, so that sending it again updates it
    public Long id;
    /**
     * Holds the device id, as the submitted bodies in the test show.
     */
    public Long wallpaper_id;
    public String serial;
    public float rating;
    public Long created_at;
    public Long last_update;
}
