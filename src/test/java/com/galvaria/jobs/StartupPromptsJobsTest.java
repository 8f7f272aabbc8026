/*
 * Robolectric tests for the prompts that can appear when MainActivity starts: an expiring-card
 * warning, the event feedback screen, the rate-app prompt, the update prompt and a
 * wrong-device-clock warning. Each test first sets up state on the server or the device: a card
 * added over HTTP, a stored count of app starts, a server config value or a last-known GPS fix.
 * Most tests then sign in through Host, and every test launches the activity. dialogTexts reads
 * the visible texts of the latest dialog. tapDialogButton clicks a button and then drains the main
 * looper, so the click's work has run before the test inspects started activities or fragments.
 */
package com.galvaria.jobs;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.fragment.AddCCardFragment;
import com.galvaria.ui.fragment.FeedbackFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5-9: the prompts the app shows as it starts (StartupPopupsManager, FragmentLauncherActivity.onStart). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartupPromptsJobsTest {
    /**
     * Store link that both the rate-app prompt and the update prompt are expected to open.
     */
    private static final String MARKET = "market://details?id=com.galvaria";

    /** A request to the stand-in server as another client of it would make (the user's other device, the web site). */
    static String call(String method, String path, String key, String body, String... headers) throws Exception {
        // Only the path is added to the server's base URL, so every call here goes to the same
        // local test server that the app talks to.
        HttpURLConnection c = (HttpURLConnection) new URL(HostApplication.server().baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        // A null key sends no AUTHORIZATION header, so the request is anonymous, as in the
        // Braintree step and the feedback read-back.
        if (key != null) c.setRequestProperty("AUTHORIZATION", key);
        // The extra arguments are flat name/value pairs: headers[0] is a name and headers[1] its
        // value, and so on. An odd count throws ArrayIndexOutOfBoundsException when the last
        // name's value is read.
        for (int i = 0; i < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        // Output is enabled only when there is a body, so a GET or any call with a null body sends
        // no request content.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // HttpURLConnection's getInputStream throws for status 400 and above, so those responses
        // are read from getErrorStream instead. The caller gets the body either way but never the
        // status, so it must judge success from the text.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // Reads one byte at a time until -1, so the whole body ends up in buf whatever its
            // length.
            for (int b; (b = in.read()) >= 0; ) buf.write(b);
        }
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return buf.toString("UTF-8");
    }

    /** Adds a card to the user's account through the Braintree stand-in, as the web site would. */
    private static void addCard(String email, YearMonth expiry) throws Exception {
        // Step one sends the card to the Braintree endpoint without a session key. The month goes
        // out without padding: a month value of 3 is sent as "3", not "03".
        String card = call("POST", "/braintree/v1/payment_methods/credit_cards", null, "{\"authorizationFingerprint\":\"galvaria-stub-fingerprint\","
                + "\"creditCard\":{\"number\":\"4111111111111111\",\"cvv\":\"123\",\"expirationMonth\":\"" + expiry.getMonthValue()
                + "\",\"expirationYear\":\"" + expiry.getYear() + "\"}}");
        // The regex is greedy, so if the response holds several nonce fields, the last one is
        // taken. If none matches, replaceAll returns the whole response unchanged, and that text
        // is what gets posted as the nonce.
        String nonce = card.replaceAll(".*\"nonce\":\"([^\"]+)\".*", "$1");
        // Step two attaches the nonce to the account using a session the server creates for email.
        // The card therefore belongs to that user before the app signs in and launches.
        call("POST", "/api/app/credit_card/", HostApplication.server().createSession(email), "{\"payment_method_nonce\":\"" + nonce + "\"}");
    }

    /** The texts of the dialog on screen (title, message, buttons), empty when none shows. */
    static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        // getLatestDialog can return a dialog that has since been dismissed, so isShowing is
        // checked as well. That way the list is empty when nothing is on screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts inside a
        // hidden container are never collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews, so button labels are collected along with the title and message.
        // Texts come in depth-first child order, and empty ones are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    static void tapDialogButton(int which) {
        // Only BUTTON_POSITIVE maps to button1. Any other value, BUTTON_NEUTRAL included, clicks
        // button2, which is the negative button.
        ShadowDialog.getLatestDialog().findViewById(which == DialogInterface.BUTTON_POSITIVE ? android.R.id.button1 : android.R.id.button2).performClick();
        // The click's handler may post work to the main thread; idling the looper runs that work
        // before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void expiringCardWarningOpensPaymentSettings() throws Exception {
        // A card that expires next month should trigger the warning;
        // cardFarFromExpiryShowsNoWarning checks that two years ahead does not.
        addCard("leo@example.com", YearMonth.now().plusMonths(1));
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        assertTrue(dialogTexts().contains("Your card expires soon. Please update your payment method."));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Host.settle(activity);
        // Settle lets the fragment transaction commit, and the payment screen is then found by its
        // class-name tag.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(AddCCardFragment.class.getName()).isVisible());
    }

    @Test
    public void cardFarFromExpiryShowsNoWarning() throws Exception {
        addCard("leo@example.com", YearMonth.now().plusYears(2));
        Host.signIn("leo@example.com");
        Host.launch();
        // Comparing with an empty list checks that no dialog shows at all, not only that the card
        // warning is absent.
        assertEquals(new ArrayList<String>(), dialogTexts());
    }

    @Test
    public void feedbackPromptPostsTheRating() throws Exception {
        Host.signIn("sam@example.com");
        MainActivity activity = Host.launch();
        // Sam's launch opens the feedback screen without any tap, so the test only has to look it
        // up by its class-name tag.
        FeedbackFragment feedback = (FeedbackFragment) activity.getSupportFragmentManager().findFragmentByTag(FeedbackFragment.class.getName());
        assertTrue(Host.texts(activity).contains("Natural Wine Tasting"));
        ((EditText) feedback.getView().findViewById(R.id.leave_comment)).setText("Lovely wines");
        feedback.getView().findViewById(R.id.btn_save).performClick();
        Host.settle(activity);
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
        // The comment is checked on the server side by reading the feedback endpoint without a
        // key, not through the app's own UI.
        assertTrue(call("GET", "/api/app/event_group/8/feedback/", null, null).contains("\"comment\":\"Lovely wines\""));
    }

    @Test
    public void rateAppPromptOnTheFifthCountedStart() throws Exception {
        SettingsApplication settings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
        // Seeds four counted starts with the last one 7 hours ago. More than six hours have
        // passed, so this launch counts as the fifth and brings up the prompt.
        settings.setRatingAppStarts(4, System.currentTimeMillis() - 7 * 3600 * 1000L);
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        assertTrue(dialogTexts().contains("Enjoying Galvaria?"));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(MARKET, store.getDataString());
    }

    @Test
    public void startWithinSixHoursIsNotCounted() throws Exception {
        SettingsApplication settings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
        // Same seed but only 1 hour ago. The launch falls inside the six-hour window, so the count
        // stays at 4 and no dialog shows.
        settings.setRatingAppStarts(4, System.currentTimeMillis() - 3600 * 1000L);
        Host.signIn("leo@example.com");
        Host.launch();
        assertEquals(new ArrayList<String>(), dialogTexts());
        assertEquals(4, settings.getRatingNumAppStarts());
    }

    @Test
    public void updatePromptWhenConfigHasNewerVersion() throws Exception {
        // The config is given a bundle version the test expects to be newer than the running
        // app's, which is what brings up the update prompt on launch.
        HostApplication.server().setConfig("droid_bundle_version", 6.9);
        Host.signIn("leo@example.com");
        MainActivity activity = Host.launch();
        assertTrue(dialogTexts().contains("Update available"));
        tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(MARKET, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void wrongDeviceClockWarning() throws Exception {
        // The location can only be read with the permission granted. No sign-in happens in this
        // test, so the check must also run for a signed-out user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5136);
        fix.setLongitude(-0.1318);
        // The fix is stamped 30 hours ahead of the device clock; that gap is what the app is
        // expected to flag as a wrong date.
        fix.setTime(System.currentTimeMillis() + 30 * 3600 * 1000L);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // The fix is stored before launch because the check reads the last known GPS location
        // during startup.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MainActivity activity = Host.launch();
        assertTrue(dialogTexts().contains("Your device date looks wrong. Please check your date settings."));
    }
}
