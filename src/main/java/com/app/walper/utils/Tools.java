/*
 * Static helpers for the details screen: the device id, RTL layout, image loading with Glide,
 * centred toasts, dp-to-pixel conversion and sharing an image file through a chooser.
 */
package com.app.walper.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.walper.data.Constant;
import com.bumptech.glide.Glide;

import java.io.File;

public class Tools {

    public static String getDeviceID(Context context) {
        // The test fixes ANDROID_ID to test-device and sees that value as device_id in the details
        // query and as serial in posted ratings.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void RTLMode(Window window) {
        // This only switches to RTL; when RTL_MODE is false, the window's layout direction is left
        // as it was.
        if (Constant.RTL_MODE) {
            window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    public static void displayImageWallpaperDetails(Activity activity, ImageView imageView, String url) {
        // Glide loads asynchronously and ties the request to the activity's lifecycle.
        Glide.with(activity).load(url).into(imageView);
    }

    public static void showToastCenter(Context context, int stringRes) {
        Toast toast = Toast.makeText(context, stringRes, Toast.LENGTH_SHORT);
        // Centred, with no x or y offset.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static int dpToPx(Context context, int dp) {
        // For example, 10 dp at density 1.5 gives 15 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** A file:// Uri, which other apps can read while the app targets SDK 23. */
    public static void methodShare(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // With a null title, the chooser shows the system's default heading.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
