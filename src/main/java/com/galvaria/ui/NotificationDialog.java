package com.galvaria.ui;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

/**
 * Shows one message dialog at a time for its activity; a new notification replaces the one shown.
 * Created before the activity's onCreate, so the dialog is only built on demand.
 */
public class NotificationDialog {

    private final Activity activity;
    private AlertDialog dialog;

    public NotificationDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * @param title      may be null for no title
     * @param actionText text of the dismiss button; null for no button (tap outside or back closes)
     */
    public void showNotification(String title, String text, String actionText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text);
        if (actionText != null) {
            // A null click listener still dismisses the dialog when the button is pressed.
            builder.setPositiveButton(actionText, null);
        }
        // Builds and shows in one step, so this needs an activity that can show windows.
        dialog = builder.show();
    }
}
