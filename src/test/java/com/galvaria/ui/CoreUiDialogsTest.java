/*
 * Robolectric checks of LoadingDialog and NotificationDialog, reading each shown dialog back
 * through ShadowDialog. HostActivity exists so that NotificationDialog is built while the activity
 * is being constructed, and it must still work once the activity is set up.
 */
package com.galvaria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CoreUiDialogsTest {

    /** Builds its NotificationDialog in a field initializer, as FragmentLauncherActivity does. */
    public static class HostActivity extends AppCompatActivity {
        /**
         * The field initializer runs in the constructor, before the activity is attached or
         * created, so NotificationDialog must not need a ready window at this point.
         */
        final NotificationDialog notificationDialog = new NotificationDialog(this);
    }

    @Test
    public void loadingDialogHideIsSafeWhenNothingIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog loading = new LoadingDialog(activity);
        // Calling hide before any show must do nothing and create no dialog.
        loading.hide(true);
        assertNull(ShadowDialog.getLatestDialog());

        loading.show(true);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // A second show while one is already showing must reuse that dialog, not open another.
        loading.show(true);
        assertEquals(shown, ShadowDialog.getLatestDialog());

        // hide(false) must close the dialog too, and the later hide(true) on a dialog that is
        // already hidden must not throw.
        loading.hide(false);
        assertFalse(shown.isShowing());
        loading.hide(true);
    }

    @Test
    public void loadingDialogIsCancellableOnlyWithACancelListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array, so the anonymous listener can record the call.
        final boolean[] cancelled = {false};
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show(true);
        // Shown without a cancel listener, the dialog cannot be cancelled by back or by an outside
        // touch.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        loading.hide(true);

        loading.show(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelled[0] = true;
            }
        }, "Please wait", true);
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());
        ShadowDialog.getLatestDialog().cancel();
        // Dialog.cancel sends the cancel message through a handler, so the looper is idled before
        // the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cancelled[0]);
    }

    @Test
    public void notificationReplacesThePreviousOneAndShowsTheActionOnlyWhenGiven() {
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.notificationDialog.showNotification("Title", "First", null);
        AlertDialog first = (AlertDialog) ShadowDialog.getLatestDialog();
        // With a null action, no positive button is shown.
        assertFalse(first.getButton(DialogInterface.BUTTON_POSITIVE).isShown());

        activity.notificationDialog.showNotification(null, "Second", "OK");
        AlertDialog second = (AlertDialog) ShadowDialog.getLatestDialog();
        // Showing a new notification dismisses the previous one.
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        // A null title still shows the message.
        assertEquals("Second", ((TextView) second.findViewById(android.R.id.message)).getText().toString());
        assertEquals("OK", second.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }
}
