/*
 * Performs the system-facing side of a permission request. Each request and each rationale display
 * is first reported to analytics with the permission name, then carried out on the activity.
 * requestPermission also marks the permission as asked before calling the system. After that,
 * later state checks no longer return FIRST_TIME_REQUESTED.
 */
package com.galvaria.permissions;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.galvaria.YPlanApplication;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.TrackableEvent;

class PermissionsSystemImplementation {

    private final PermissionRequestCallbackHandler activity;
    private final String permission;
    private final PermissionStateVerifier permissionStateVerifier;
    private final AnalyticsWrapper analyticsWrapper;

    PermissionsSystemImplementation(@NonNull PermissionRequestCallbackHandler activity,
                                           @NonNull String permission,
                                           @NonNull PermissionStateVerifier permissionStateVerifier) {
        if(!(activity instanceof Activity)) {
            throw new RuntimeException("Something that is not an Activity has implemented PermissionRequestCallbackHandler");
        }
        this.activity = activity;
        this.permission = permission;
        this.permissionStateVerifier = permissionStateVerifier;

        // The application object must be a YPlanApplication, else this cast throws
        // ClassCastException.
        this.analyticsWrapper = ((YPlanApplication)(((Activity) activity).getApplication())).getAnalyticsWrapper();
    }


    void showRationale(@LayoutRes int neverAskRationaleLayout) {

        analyticsWrapper.track().withKeyValue("permission", permission).withEvent(TrackableEvent.PERMISSION_RATIONALE_SCREEN_SHOWN);

        PermissionsHelper.showNeverAskRationale((Activity)activity, neverAskRationaleLayout);

    }

    void requestPermission(int request) {

        analyticsWrapper.track().withKeyValue("permission", permission).withEvent(TrackableEvent.PERMISSION_REQUESTED);

        // The flag is set before the dialog's outcome is known, so a denial or a dismissal still
        // counts as asked.
        permissionStateVerifier.updateAskedForPermission();
        ActivityCompat.requestPermissions((Activity)activity, new String[] {permission}, request);

    }

}
