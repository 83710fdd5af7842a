/*
 * Builds an API from Retrofit, with Gson reading and writing bodies and the base URL taken from
 * Constant.WEB_URL when the API is built.
 */
package com.app.walper.connection;

import android.os.Handler;
import android.os.Looper;

import com.app.walper.data.Constant;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapter {

    public static API createAPI() {
        // Each createAPI call gets its own handler on the main looper, which the executor below
        // captures.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constant.WEB_URL)
                .addConverterFactory(GsonConverterFactory.create())
                // callbacks touch views, so they run on the main thread
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        // Each call builds a fresh Retrofit, so a changed WEB_URL, such as the one the test sets,
        // reaches only APIs created afterwards.
        return retrofit.create(API.class);
    }
}
