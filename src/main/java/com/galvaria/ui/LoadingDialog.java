package com.galvaria.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Modal progress spinner shown while a request runs. Each show creates a fresh dialog, so hiding
 * without animation does not affect the next show.
 */
public class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void show(boolean animate) {
        show(null, null, animate);
    }

    /**
     * Only a dialog given a cancel listener can be cancelled with back; an already shown dialog
     * is kept.
     */
    public void show(DialogInterface.OnCancelListener onCancel, String message, boolean animate) {
        // A second show while one is up keeps the first dialog with its message and cancel
        // behaviour; the new arguments are dropped.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(onCancel != null);
        // Touching outside never cancels, even when back can.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(onCancel);
        if (!animate) {
            // Zero window animations make the dialog appear at once; the setting belongs to this
            // dialog only.
            dialog.getWindow().setWindowAnimations(0);
        }
        dialog.show();
    }

    /**
     * Safe to call when nothing is shown.
     */
    public void hide(boolean animate) {
        if (dialog != null && dialog.isShowing()) {
            if (!animate) {
                dialog.getWindow().setWindowAnimations(0);
            }
            dialog.dismiss();
        }
        // Cleared even when nothing was showing, so the next show always builds a new dialog.
        dialog = null;
    }
}
