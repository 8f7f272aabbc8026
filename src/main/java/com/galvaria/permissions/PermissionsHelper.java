/*
 * Static entry points for permissions. forPermission wires a builder to a new state verifier,
 * verify reads a state without requesting, and isPermissionEnabled checks a grant.
 * showNeverAskRationale shows a dialog that can open the app's system settings. The class also
 * hands out request numbers shared by every builder in the process.
 */
package com.galvaria.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;

import com.galvaria.R;
import com.galvaria.ui.FragmentLauncher;

public class PermissionsHelper {

    /**
     * Static and unsynchronised, so numbers are unique only within one process run. They start at
     * 0 and rise by one per call.
     */
    private static int requestCounter = 0;

    public static<T extends FragmentLauncher> PermissionRequestBuilder forPermission(String permission, T activity) {
        // The cast requires the FragmentLauncher to be an Activity; otherwise it throws
        // ClassCastException before the builder's own check runs.
        return new PermissionRequestBuilder(permission, activity, new PermissionStateVerifier((Activity) activity, permission));
    }


    @TargetApi(Build.VERSION_CODES.M)
    public static boolean isPermissionEnabled(@NonNull Context context, @NonNull String permission) {
        // Below API 23 permissions are granted at install time, so the method returns true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static int getNewRequestNumber() {
        return requestCounter++;
    }

    public static void showNeverAskRationale(final Activity activity, int rationaleLayout) {

        final Dialog dialog = new Dialog(activity, R.style.LocationPermissionAppCompatAlertDialogStyle);
        // The layout must contain views with the exit_btn and settings_btn ids. Otherwise
        // findViewById returns null and setting the listeners throws.
        dialog.setContentView(rationaleLayout);

        // Hook go back button
        final View btnCancel = dialog.findViewById(R.id.exit_btn);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Hook up change settings
        final View btnSettings = dialog.findViewById(R.id.settings_btn);
        btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system app-details screen and leaves the dialog open behind it.
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.galvaria")));
            }
        });
        dialog.show();

    }



    /**
     * Uses a throwaway verifier, so it only reads state and never marks the permission as asked.
     */
    public static PermissionState verify(@NonNull Activity activity, @NonNull String permission) {
        return new PermissionStateVerifier(activity, permission).getPermissionState();
    }

}
