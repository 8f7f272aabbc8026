/*
 * Implemented by the requesting activity. It stores a callback per request code through
 * registerPermissionResultCallback and takes permission results through
 * onPermissionRequestResultReceived.
 */
package com.galvaria.permissions;

import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public interface PermissionRequestCallbackHandler extends ActivityCompat.OnRequestPermissionsResultCallback {

    void onPermissionRequestResultReceived(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    void registerPermissionResultCallback(int requestCode, @NonNull PermissionRequestCallback callback);

}
