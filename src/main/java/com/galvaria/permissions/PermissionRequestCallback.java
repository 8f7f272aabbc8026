/*
 * Receives the permission names and their matching grant results for the request it was registered
 * under.
 */
package com.galvaria.permissions;

import android.support.annotation.NonNull;

public interface PermissionRequestCallback {
    void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults);
}
