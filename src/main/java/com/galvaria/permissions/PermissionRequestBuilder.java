/*
 * Collects the options for one runtime permission request and acts on the permission's stored
 * state when request is called. For a first or repeat request it takes a fresh request number from
 * PermissionsHelper and registers the optional callback under that number on the activity. It then
 * asks the system through PermissionsSystemImplementation. For the never-ask state it shows the
 * rationale layout if one was set, and otherwise only logs. Options must be set before request,
 * which reads them when it runs.
 */
package com.galvaria.permissions;

import android.app.Activity;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

/**
 * Builder for Android M runtime permission requests.
 *
 * Requesting a permission from an activity:
 *
 * PermissionsHelper.forPermission(Manifest.permission.CAMERA, this)
 *                  .withNeverAskRationale(R.layout.never_ask_rationale)
 *                  .withCallback(this)
 *                  .request();
 *
 */
public class PermissionRequestBuilder {

    private static final String TAG = PermissionRequestBuilder.class.getSimpleName();

    private final String permission;
    private final PermissionRequestCallbackHandler handler;
    private final PermissionStateVerifier permissionStateVerifier;
    private PermissionRequestCallback callback;
    /**
     * Boxed so that null means no rationale layout was given.
     */
    private Integer neverAskRationaleLayout;

    /**
     * Created lazily in request unless a test injected one beforehand with
     * withCustomSystemImplementation.
     */
    private PermissionsSystemImplementation permissionsSystemImplementation;


    <T extends PermissionRequestCallbackHandler> PermissionRequestBuilder(@NonNull String permission,
                                                                                 @NonNull T activity,
                                                                                 @NonNull PermissionStateVerifier permissionStateVerifier) {
        this.permission = permission;
        // The handler is later cast to Activity for system calls, so any other implementer is
        // rejected here with a RuntimeException.
        if(!(activity instanceof Activity)) {
            throw new RuntimeException("Something that is not an Activity has implemented PermissionRequestCallbackHandler");
        }
        this.handler = activity;
        this.permissionStateVerifier = permissionStateVerifier;
    }


    public PermissionRequestBuilder withCallback(@NonNull PermissionRequestCallback callback) {
        this.callback = callback;
        return this;
    }

    public PermissionRequestBuilder withNeverAskRationale(@LayoutRes int neverAskRationaleLayout) {
        this.neverAskRationaleLayout = neverAskRationaleLayout;
        return this;
    }

    @VisibleForTesting
    PermissionRequestBuilder withCustomSystemImplementation(PermissionsSystemImplementation permissionsSystemImplementation) {
        this.permissionsSystemImplementation = permissionsSystemImplementation;
        return this;
    }

    public void request()  {
        // Building it here rather than in the constructor lets an injected test implementation
        // take its place.
        if(permissionsSystemImplementation == null) {
            permissionsSystemImplementation = new PermissionsSystemImplementation(handler, permission, permissionStateVerifier);
        }

        switch(permissionStateVerifier.getPermissionState()) {
            case FIRST_TIME_REQUESTED:
            case SUBSEQUENT_REQUESTED:
                int request = PermissionsHelper.getNewRequestNumber();
                // Without a callback the system request still goes out, but nothing is registered
                // for its request code.
                if (callback != null) {
                    // Registration happens before the system call, so the callback is already
                    // stored under this code when the result comes back.
                    handler.registerPermissionResultCallback(request, callback);
                }
                permissionsSystemImplementation.requestPermission(request);
                break;
            case NEVER_ASK:
                // In the never-ask state, without a layout the user gets no feedback at all and
                // the system is not asked either.
                if(neverAskRationaleLayout == null) {
                    Log.d(TAG, "No layout set for never ask rationale, can't show");
                } else {
                    permissionsSystemImplementation.showRationale(neverAskRationaleLayout);
                }
                break;
        }
    }

}
