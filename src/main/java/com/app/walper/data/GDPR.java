package com.app.walper.data;

import android.app.Activity;
import android.os.Bundle;

public class GDPR {

    // The app asks no consent, so every ad request asks for non-personalised ads.
    public static Bundle getBundleAd(Activity activity) {
        // A new bundle on every call, so a caller may add extras of its own.
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
