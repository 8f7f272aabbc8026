package com.galvaria.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.ui.DebugActivity;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.dev_options.SeatMapListActivity;
import com.galvaria.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 57-64: settings hub, notification settings, FAQ/terms/privacy, support email, +1, about, debug screen and its
 * seat-map catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class SettingsJobsTest {

    /** Settings as the profile tab opens it (its settings button or panel). */
    private static SettingsActivity settings(String email) {
        if (email != null) {
            Host.signIn(email);
        }
        MainActivity main = Host.launch();
        ((ViewPager) main.findViewById(R.id.tabPager)).setCurrentItem(4, false);
        Host.settle(main);
        main.findViewById(email == null ? R.id.settingsButton : R.id.settingsPanel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.settle(activity);
        return activity;
    }

    @Test
    public void explore() {
        SettingsActivity activity = settings(null);
        System.out.println("OUT " + Host.texts(activity));
        activity = settings("ana@example.com");
        System.out.println("IN " + Host.texts(activity));
        activity.findViewById(R.id.btn_allow_contacts_connection).performClick();
        System.out.println("ALLOW " + YPlanApplication.getInstance().getApiProvider().getSettingsUser().hasAllowContactConnection());

        activity.findViewById(R.id.btn_notifications).performClick();
        Host.settle(activity);
        System.out.println("NOTIF " + Host.texts(activity));
        for (int id : new int[] {R.id.setting_receive_starts_soon, R.id.setting_receive_free_deal_notifications, R.id.setting_receive_newsletter_emails}) {
            View cb = activity.findViewById(id);
            System.out.println("CB " + ((android.widget.Checkable) cb).isChecked() + " " + cb.isEnabled());
        }
        activity.findViewById(R.id.setting_receive_newsletter_emails).performClick();
        activity.findViewById(R.id.setting_receive_starts_soon).performClick();
        activity.onBackPressed();
        Host.settle(activity);
        System.out.println("BACK " + Host.texts(activity));

        activity.findViewById(R.id.btn_FAQ).performClick();
        Host.settle(activity);
        System.out.println("FAQ " + Host.texts(activity) + " " + findWebUrl(activity.getWindow().getDecorView()));
        activity.onBackPressed();
        Host.settle(activity);

        activity.findViewById(R.id.btn_email_us).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        System.out.println("MAIL " + mail + " " + mail.getParcelableExtra(Intent.EXTRA_INTENT));

        View plus = activity.findViewById(R.id.plus_one_button);
        plus.performClick();
        System.out.println("PLUS " + ((TextView) plus).getText() + " " + shadowOf(activity).getNextStartedActivity());

        shadowOf(activity).clickMenuItem(R.id.menu_item_about);
        Host.settle(activity);
        System.out.println("ABOUT " + Host.texts(activity) + " " + dialogTexts());

        Activity debug = Robolectric.buildActivity(DebugActivity.class, DebugActivity.newActivityIntent(activity)).setup().get();
        System.out.println("DEBUG " + Host.texts(debug));
        ((EditText) debug.findViewById(R.id.editDebugServer)).setText("ftp://x");
        debug.findViewById(R.id.btnSetDebugServer).performClick();
        System.out.println("TOAST " + ShadowToast.getTextOfLatestToast() + " " + YPlanApplication.getInstance().getCommsProcessor().getServer());
        debug.findViewById(R.id.editPushRegId).performClick();
        System.out.println("CLIP " + ((ClipboardManager) debug.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip());
        debug.findViewById(R.id.seatMapsSectionView).performClick();
        Intent seat = shadowOf(debug).getNextStartedActivity();
        SeatMapListActivity seats = Robolectric.buildActivity(SeatMapListActivity.class, seat).setup().get();
        Host.settle(seats);
        System.out.println("SEATS " + Host.texts(seats));
    }

    private static String findWebUrl(View v) {
        if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadedUrl();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String u = findWebUrl(((ViewGroup) v).getChildAt(i));
            if (u != null) return u;
        }
        return null;
    }

    private static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : viewTexts(d.getWindow().getDecorView());
    }

    private static String viewTexts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += viewTexts(((ViewGroup) v).getChildAt(i));
        return s;
    }
}
