/*
 * Shows a booking error dialog whose message travels in the fragment arguments.
 */
package com.galvaria.ui.eventbooking;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.galvaria.R;

/**
 * Tells the user a booking failed, with the server's message and a single OK button.
 */
public class BookingFailedDialogFragment extends DialogFragment {
    private static final String ARG_MESSAGE = "message";

    /**
     * The message goes in the arguments bundle and not in a field, so it is still there when
     * Android re-creates the fragment.
     */
    public static BookingFailedDialogFragment newInstance(String message) {
        BookingFailedDialogFragment fragment = new BookingFailedDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_booking)
                .setMessage(getArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.btn_OK, null)
                .create();
    }
}
