/*
 * Thin wrapper over the private MAIN_PREF preferences file, holding a never-ask flag per
 * permission and an interstitial unit id.
 */
package com.app.walper.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.app.walper.R;

public class SharedPref {

    private final Context context;
    private final SharedPreferences pref;

    public SharedPref(Context context) {
        this.context = context;
        pref = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
    }

    public boolean getNeverAskAgain(String permission) {
        // The key is NEVER_ASK_ plus the permission name; the result is false until a flag is set.
        return pref.getBoolean("NEVER_ASK_" + permission, false);
    }

    public void setNeverAskAgain(String permission, boolean value) {
        // apply() changes the in-memory value at once and writes to disk in the background.
        pref.edit().putBoolean("NEVER_ASK_" + permission, value).apply();
    }

    public String getInterstitialUnitId() {
        // Falls back to the interstitial_unit_id string resource while nothing is stored under
        // INTERSTITIAL_UNIT_ID.
        return pref.getString("INTERSTITIAL_UNIT_ID", context.getString(R.string.interstitial_unit_id));
    }
}
