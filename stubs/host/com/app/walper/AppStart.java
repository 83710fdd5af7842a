// The app's host for the README's start, not a test: Robolectric opens ActivityWallpaperDetails
// through the intent of navigateBase, as a notification would, for the wallpaper id given as
// -Did=N, waits for the load and prints what the screen shows.
package com.app.walper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; Robolectric's has none until one is set
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-host");
        Activity screen = Robolectric.buildActivity(ActivityWallpaperDetails.class,
                ActivityWallpaperDetails.navigateBase(app, Long.getLong("id", 1L), true)).setup().get();
        final ImageView image = screen.findViewById(R.id.main_image);
        final TextView failed = screen.findViewById(R.id.failed_message);
        waitFor(() -> image.getDrawable() != null || failed.isShown());
        if (failed.isShown()) {
            System.out.println("Failure page: " + failed.getText());
            return;
        }
        String[] labels = {"", "Average rating: ", "Views: ", "Downloads: "};
        int[] ids = {R.id.title, R.id.avg_rating, R.id.total_view, R.id.total_download};
        for (int i = 0; i < ids.length; i++) {
            System.out.println(labels[i] + ((TextView) screen.findViewById(ids[i])).getText());
        }
        ImageView favorite = screen.findViewById(R.id.img_favorite);
        System.out.println("Favourite: " + (shadowOf(favorite.getDrawable()).getCreatedFromResId() == R.drawable.ic_favorite));
    }

    /** Runs the main looper, with its clock moving on, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
