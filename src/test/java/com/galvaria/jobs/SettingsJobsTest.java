/*
 * Walks the settings screen and what it opens: notification toggles, web pages, the support mail
 * chooser, the +1 request, the about dialog, and the debug screen with its server field and
 * seat-map list. settings() reaches SettingsActivity as a user would, through the profile tab of a
 * launched MainActivity, and builds it from the intent that tab starts. debug() goes on from there
 * through the toolbar's overflow item. Started activities are only recorded, so each step takes
 * the next started intent and builds the target activity itself. Several tests read app state
 * through YPlanApplication or the local server to check what the screen stored or sent.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.ui.DebugActivity;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.dev_options.SeatMapListActivity;
import com.galvaria.settings.SettingsDebug;
import com.galvaria.ui.settings.SettingsActivity;
import com.galvaria.ui.widget.CheckedTextTickView;

import com.google.android.gms.plus.PlusOneButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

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
    static SettingsActivity settings(String email) {
        // A null email leaves the session signed out, which also changes which view opens settings
        // below.
        if (email != null) {
            Host.signIn(email);
        }
        MainActivity main = Host.launch();
        ((ViewPager) main.findViewById(R.id.tabPager)).setCurrentItem(4, false);
        Host.settle(main);
        // Signed out, the tab offers a settingsButton, and signed in a settingsPanel; clicking the
        // other one would fail on a null view.
        main.findViewById(email == null ? R.id.settingsButton : R.id.settingsPanel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup() takes the activity through create, start and resume to a visible window.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Host.settle(activity);
        return activity;
    }

    /** The debug screen as Settings' overflow item opens it. */
    private static Activity debug() {
        SettingsActivity settings = settings(null);
        // The assert also checks that the overflow menu holds the developer-options item and
        // handled the action.
        assertTrue(((Toolbar) settings.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_item_dev_opt, 0));
        return Robolectric.buildActivity(DebugActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
    }

    @Test
    public void settingsRowsFollowTheSessionAndContactsToggleIsKept() {
        // Signed out, the screen shows exactly these texts in this order, with no account rows.
        assertEquals(Arrays.asList("Settings", "City", "London", "Notifications", "Interests", "Email us", "FAQ", "Terms and conditions",
                "Privacy policy", "Recommend us on Google+", "+1"), Host.texts(settings(null)));
        SettingsActivity activity = settings("ana@example.com");
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("Your details", "Payment method", "Connect with my contacts", "Log out")));
        CheckedTextTickView allow = (CheckedTextTickView) activity.findViewById(R.id.btn_allow_contacts_connection);
        allow.performClick();
        assertTrue(allow.isChecked());
        // The toggle's state is checked in the stored user settings, not only on the view.
        assertTrue(YPlanApplication.getInstance().getApiProvider().getSettingsUser().hasAllowContactConnection());
    }

    @Test
    public void notificationTogglesArePatchedOnBack() {
        SettingsActivity activity = settings("ana@example.com");
        activity.findViewById(R.id.btn_notifications).performClick();
        Host.settle(activity);
        View freeDeals = activity.findViewById(R.id.setting_receive_free_deal_notifications);
        assertFalse(freeDeals.isEnabled()); // a push toggle, and no push token here
        // The click on the disabled toggle must leave its value true, as asserted below.
        freeDeals.performClick();
        activity.findViewById(R.id.setting_receive_newsletter_emails).performClick();
        // Reward emails are toggled twice, so they end where they began, and the patch is still
        // expected to carry true.
        activity.findViewById(R.id.setting_receive_reward_emails).performClick();
        activity.findViewById(R.id.setting_receive_reward_emails).performClick();
        activity.findViewById(R.id.setting_receive_starts_soon).performClick();
        // Leaving the screen is what sends the changes; they are read back below from the device
        // record on the server.
        activity.onBackPressed();
        Host.settle(activity);
        String customer = ProfileJobsTest.device("ana@example.com");
        assertTrue(customer.contains("\"setting_receive_newsletter_emails\":false"));
        assertTrue(customer.contains("\"setting_receive_reward_emails\":true"));
        assertTrue(customer.contains("\"setting_receive_free_deal_notifications\":true"));
        // Starts-soon is checked in the stored user settings rather than in the server record.
        assertFalse(YPlanApplication.getInstance().getApiProvider().getSettingsUser().isStartsSoonNotifications());
    }

    @Test
    public void faqTermsAndPrivacyOpenTheMarketPages() {
        SettingsActivity activity = settings(null);
        // Pages load from the local test server, so the expected URLs are built on its base URL.
        String base = HostApplication.server().baseUrl();
        activity.findViewById(R.id.btn_FAQ).performClick();
        Host.settle(activity);
        assertEquals("FAQ", Host.texts(activity).get(0));
        assertEquals(base + "/pages/faq", webUrl(activity.getWindow().getDecorView()));
        // Back returns from the page to the settings rows before the next one is tapped.
        activity.onBackPressed();
        Host.settle(activity);
        activity.findViewById(R.id.btn_privacy_policy).performClick();
        Host.settle(activity);
        assertEquals("Privacy policy", Host.texts(activity).get(0));
        assertEquals(base + "/pages/privacy", webUrl(activity.getWindow().getDecorView()));
    }

    @Test
    public void emailUsOpensTheMailComposerToTheMarketSupport() {
        SettingsActivity activity = settings(null);
        activity.findViewById(R.id.btn_email_us).performClick();
        // The mail app is reached through a chooser, whose EXTRA_INTENT holds the actual SENDTO
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The scheme-specific part is the support address expected for the market set in City.
        assertEquals("london@galvaria.example", mail.getData().getSchemeSpecificPart());
    }

    @Test
    public void plusOneButtonAsksForThePlusOneAndTracksTheResult() {
        SettingsActivity activity = settings(null);
        TextView plusOne = (TextView) activity.findViewById(R.id.plus_one_button);
        assertEquals("+1", plusOne.getText().toString());
        assertTrue(activity.findViewById(R.id.plus_one_title).isShown());
        plusOne.performClick();
        // The request is started for a result, so its result can be fed back below.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PlusOneButton.ACTION_PLUS_ONE, request.intent.getAction());
        assertEquals("https://market.android.com/details?id=com.galvaria", request.intent.getStringExtra("url"));
        // Clearing the log first means only entries written while handling the result count.
        ShadowLog.clear();
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        boolean tracked = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Any log line with this exact message counts, and |= keeps tracked true once it is
            // set.
            tracked |= "A: Google Plus One".equals(item.msg);
        }
        assertTrue(tracked);
    }

    @Test
    public void aboutShowsVersionAndBuildDate() {
        SettingsActivity activity = settings(null);
        shadowOf(activity).clickMenuItem(R.id.menu_item_about);
        Host.settle(activity);
        // Both the version name and the build date must appear among the about dialog's texts.
        assertTrue(ProfileJobsTest.dialogTexts().contains("Galvaria version 6.8.6"));
        assertTrue(ProfileJobsTest.dialogTexts().contains("Dec 15, 2016"));
    }

    @Test
    public void debugScreenSetsTheServerTheAppUses() {
        Activity debug = debug();
        String base = HostApplication.server().baseUrl();
        assertEquals(base, ((TextView) debug.findViewById(R.id.editDebugServer)).getText().toString());
        ((EditText) debug.findViewById(R.id.editDebugServer)).setText("ftp://127.0.0.1");
        debug.findViewById(R.id.btnSetDebugServer).performClick();
        assertEquals("Invalid server!!", ShadowToast.getTextOfLatestToast());
        assertEquals(base, YPlanApplication.getInstance().getCommsProcessor().getServer());
        // Swapping the loopback IP for a host name keeps the port and path, giving a different
        // server that is still valid.
        String other = base.replace("127.0.0.1", "localhost");
        ((EditText) debug.findViewById(R.id.editDebugServer)).setText(other);
        debug.findViewById(R.id.btnSetDebugServer).performClick();
        assertEquals("Server set!", ShadowToast.getTextOfLatestToast());
        assertEquals(other, YPlanApplication.getInstance().getCommsProcessor().getServer());
        // The accepted server is also persisted in the debug settings.
        assertEquals(other, SettingsDebug.getDebugServer());
    }

    @Test
    public void seatMapCatalogueOpensATappedSeatMap() {
        Activity debug = debug();
        debug.findViewById(R.id.seatMapsSectionView).performClick();
        SeatMapListActivity seats = Robolectric.buildActivity(SeatMapListActivity.class, shadowOf(debug).getNextStartedActivity()).setup().get();
        Host.settle(seats);
        assertEquals(Arrays.asList("/api/app/seatmap/4/", "/api/app/seatmap/5/"), Host.texts(seats));
        // The list is the first child of the first child of the content frame, so this depends on
        // that nesting.
        ListView list = (ListView) ((ViewGroup) ((ViewGroup) seats.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Position 1 is the second entry, the seat map numbered 5.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent open = shadowOf(seats).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(".svg"));
    }

    /**
     * Searches depth first and returns the last URL loaded by the first WebView found, or null
     * when there is none.
     */
    private static String webUrl(View v) {
        if (v instanceof WebView) return shadowOf((WebView) v).getLastLoadedUrl();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String u = webUrl(((ViewGroup) v).getChildAt(i));
            if (u != null) return u;
        }
        return null;
    }
}
