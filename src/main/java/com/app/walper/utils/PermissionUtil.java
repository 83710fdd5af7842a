/*
 * Storage-permission helpers: a check that treats devices below API 23 as granted, the array of
 * permissions to request, and a dialog that sends the user to the app's page in system settings.
 */
package com.app.walper.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.app.walper.R;

public class PermissionUtil {

    /**
     * The test passes this same array back into onRequestPermissionsResult, with request code 500.
     */
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static boolean isStorageGranted(Activity activity) {
        // Below API 23, permissions are granted at install, so the runtime check is skipped.
        return Build.VERSION.SDK_INT < 23
                || activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static void showDialog(final Activity activity) {
        // The dialog has only a positive button; leaving it any other way does nothing.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.storage_permission_info)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings action needs a package: Uri that names this app.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .show();
    }
}
