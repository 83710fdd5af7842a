/*
 * Shows one notification per instance, under the id it was given, on a low-importance channel.
 * start posts an ongoing entry with an indeterminate progress bar, and stop replaces it under the
 * same id with a plain entry that has a done icon.
 */
package com.app.walper.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.app.walper.R;

public class NotificationLoading {

    private static final String CHANNEL = "download";

    private final Context context;
    private final int id;
    private final NotificationManager manager;

    public NotificationLoading(Context context, int id) {
        this.context = context;
        this.id = id;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26 on; creating the same channel id again does not add
            // a second channel.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    private Notification.Builder builder(String text) {
        // Below API 26 the builder has no channel argument.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(context, CHANNEL) : new Notification.Builder(context);
        return builder.setContentTitle(context.getString(R.string.app_name)).setContentText(text);
    }

    public void start(String title) {
        // The string becomes the content text, where the test reads it; setOngoing keeps the entry
        // from being swiped away until stop replaces it.
        manager.notify(id, builder(title).setSmallIcon(android.R.drawable.stat_sys_download)
                .setProgress(0, 0, true).setOngoing(true).build());
    }

    public void stop(String text) {
        // A rebuilt entry without setOngoing or progress, so it can be dismissed.
        manager.notify(id, builder(text).setSmallIcon(android.R.drawable.stat_sys_download_done).build());
    }
}
