package com.app.walper.data;

public class Constant {

    // the app's web API; by default the server replacement on this machine (stubs/server)
    public static String WEB_URL = "http://localhost:8080/";

    // the app's RTL setting
    public static boolean RTL_MODE = false;

    /**
     * The name is appended as is, e.g. "a.png" gives WEB_URL + "uploads/wallpaper/a.png".
     */
    public static String getURLimgWallpaper(String image) {
        return WEB_URL + "uploads/wallpaper/" + image;
    }
}
