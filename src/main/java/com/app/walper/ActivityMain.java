package com.app.walper;

import android.support.v7.app.AppCompatActivity;

/** The app's main screen is not part of this code; the details screen only reads active. */
public class ActivityMain extends AppCompatActivity {

    /**
     * True from onStart to onStop, so only while this activity is visible.
     */
    public static boolean active = false;

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
    }
}
