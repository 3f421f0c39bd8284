// Caller-facing utilities of the CaltaNix SDK, written here for its stand-in: they do the real work.
package com.caltanix.sdk.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import java.util.List;

public class PermissionUtil {
    public static final int REQUEST_CODE = 1001;

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void requestPermission(Activity activity, List<String> permissions) {
        ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_CODE);
    }
}
