package com.app.walper.data;

import android.app.Application;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ThisApplication extends Application {

    private static ThisApplication instance;

    /**
     * Held in memory only, so a new process treats every id as unseen; HashSet is not
     * synchronized.
     */
    private final Set<Long> viewed = new HashSet<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static ThisApplication getInstance() {
        return instance;
    }

    /** True only the first time an id is opened in this run, so the server counts one view. */
    public boolean isEligibleViewed(Long id) {
        return viewed.add(id);
    }

    public void saveCustomLogEvent(String event) {
        Log.d("EVENT", event);
    }
}
