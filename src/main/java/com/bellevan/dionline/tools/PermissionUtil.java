/*
 * Requests, in one system dialog, only those permissions from the given list that the app still
 * lacks. The answer comes back to the activity's onRequestPermissionsResult with request code 100.
 */
package com.bellevan.dionline.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Run-time permissions (Android 6.0 and later). */
public class PermissionUtil {

    public static final int REQUEST_CODE_PERMISSIONS = 100;

    /** Asks the user for those of the given permissions that are not granted yet. */
    public static void checkPermission(Activity activity, String... permissions) {
        // Before Android 6.0 permissions are granted at install time, so there is nothing to ask,
        // and a null activity is ignored as well.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // No request is sent when every permission is already granted, so the result callback does
        // not run in that case.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]),
                    REQUEST_CODE_PERMISSIONS);
        }
    }
}
