/*
 * Works out a permission's request state from a per-permission flag in private shared preferences
 * and the system's rationale hint. PermissionsSystemImplementation sets the flag with
 * updateAskedForPermission just before each system request. Until that happens, every check
 * returns FIRST_TIME_REQUESTED.
 */
package com.galvaria.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class PermissionStateVerifier {

    private static final String SHARED_PREF_FILE = "PermFirstTime";

    private final Activity activity;
    private final String permission;
    private final SharedPreferences prefs;

    PermissionStateVerifier(@NonNull Activity activity, @NonNull String permission) {
        this.activity = activity;
        this.permission = permission;
        prefs = getSharedPreferences(activity);
    }

    PermissionState getPermissionState() {
        // If the flag is unset the state is first time. If it is set and the system suggests a
        // rationale, the state is subsequent. If it is set and no rationale is suggested, the
        // state is never ask.
        return !prefs.getBoolean(permission, false)         ? PermissionState.FIRST_TIME_REQUESTED :
               ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)    ?   PermissionState.SUBSEQUENT_REQUESTED :
               PermissionState.NEVER_ASK;
    }

    private SharedPreferences getSharedPreferences(@NonNull Activity activity) {
        return activity.getSharedPreferences(SHARED_PREF_FILE, Context.MODE_PRIVATE);
    }


    void updateAskedForPermission() {
        // apply writes to disk asynchronously, but the in-memory preferences reflect the new value
        // at once.
        prefs.edit()
             .putBoolean(permission, true)
             .apply();
    }
}
