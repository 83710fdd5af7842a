/*
 * Downloads a wallpaper's image from the server's uploads path to Pictures/Walper/<id>.png on a
 * new thread, then hands a ResultObj to a DownloadListener on the main thread. A failed fetch or
 * write deletes the file before the result is posted. getFile and isFileExist share one path rule,
 * so a finished download is the file isFileExist finds later.
 */
package com.app.walper.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.app.walper.data.Constant;
import com.app.walper.model.Wallpaper;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public class Downloader {

    public interface DownloadListener {
        void onFinish(ResultObj result);
    }

    public static class ResultObj {
        /**
         * Stays false unless the whole response body was written.
         */
        public boolean success;
        public File file;
    }

    private final Handler mainHandler;
    private DownloadListener downloadListener;

    public Downloader(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public void startDownload(Wallpaper wallpaper) {
        // Passes the listener set at this moment; a later setDownloadListener does not reach a
        // download that has already started.
        startDownload(wallpaper, downloadListener);
    }

    // fetches the image off the main thread and reports on the main thread
    public void startDownload(final Wallpaper wallpaper, final DownloadListener listener) {
        // Each call starts its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResultObj result = new ResultObj();
                // The path is fixed before the fetch, so the failure branch knows which file to
                // delete.
                result.file = getFile(wallpaper.id);
                try {
                    download(Constant.getURLimgWallpaper(wallpaper.image), result.file);
                    result.success = true;
                } catch (IOException e) {
                    // Removing a partly written file keeps isFileExist false after a failed
                    // download.
                    result.file.delete();
                }
                // Posting to the main-looper handler means the listener runs on the main thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null listener, the result is dropped.
                        if (listener != null) listener.onFinish(result);
                    }
                });
            }
        }).start();
    }

    private static void download(String url, File file) throws IOException {
        Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
        try {
            // Any non-2xx answer, such as the 404 for a missing image, becomes an IOException and
            // so a failed result.
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
            // Creates the Walper folder if it is absent; if that fails, opening the sink throws an
            // IOException, which the caller treats as failure.
            file.getParentFile().mkdirs();
            // Closing the sink flushes its buffer into the file.
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        } finally {
            // The response is closed on the error path too.
            response.close();
        }
    }

    // the app's own folder in the pictures
    public static File getFile(Long id) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Walper");
        // For example, id 1 gives Pictures/Walper/1.png, whatever format the image itself has.
        return new File(dir, id + ".png");
    }

    public static boolean isFileExist(Long id) {
        return getFile(id).exists();
    }
}
