/*
 * Wallpaper fields as Gson reads them from the details reply and as the local table stores them.
 */
package com.app.walper.model;

public class Wallpaper {

    public Long id;
    public String name;
    public String image;
    public Double avg_rate;
    public Long total_view;
    public Long total_download;
    public String source;
}
