/*
 * Robolectric tests for event details that reach the screen either from a home card via tap and
 * next or from a "group_id" deep link via deepLink. They then click through reviews, deal
 * counters, performance days, the waiting list, an external link and sharing, and check texts,
 * counters, dialogs and started intents. next builds whichever activity the last click started,
 * using the intent's component name, so tests chain screens by calling it after each click that
 * opens one. text, views and dialogTexts all walk shown views only, through collect. The http
 * helper posts to the server as another account, so a later refresh in the app picks up data the
 * app did not send itself.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.stubserver.StubServer;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.eventdetails.event_row.DealRowView;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 19-24: event details, reviews, dates and tickets, waiting list, external link, invite friends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class EventJobsTest {

    /**
     * Opens the jazz card's details, checks its headline, offer, day, time and description texts,
     * then checks that the venue button opens a maps web link naming the venue.
     */
    @Test
    public void cardOpensDetailsAndVenueOpensMaps() {
        MainActivity main = Host.launch();
        // text fails with every shown text if no view matches, and tap climbs to the nearest
        // ancestor with a click listener.
        tap(text(main, "Late Jazz at The Blue Note"));
        Activity details = next(main);
        List<String> texts = Host.texts(details);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Late Jazz at The Blue Note", "Smoky sets till late",
                "From £15", "25% off", "Free drink on arrival", "Today", "Tomorrow", "09:00 PM", "Checkout")));
        assertEquals("A quartet plays standards and new work in a candle-lit basement.", textOf(details, R.id.eventDescription));
        assertEquals("The best late set in town", textOf(details, R.id.eventQuote));
        assertEquals("The Blue Note", textOf(details, R.id.eventVenueName));

        details.findViewById(R.id.btnEventLocation).performClick();
        Uri maps = shadowOf(details).getNextStartedActivity().getData();
        assertEquals("maps.google.com", maps.getHost()); // no app here takes geo: URIs
        // The q parameter must contain the venue name in parentheses followed by a comma.
        assertTrue(maps.toString(), maps.getQueryParameter("q").contains("(The Blue Note, "));
    }

    @Test
    public void ratingPanelOpensReviewsAfterPullToRefresh() throws Exception {
        MainActivity main = Host.launch();
        tap(text(main, "Late Jazz at The Blue Note"));
        Activity details = next(main);
        View ratingPanel = details.findViewById(R.id.rating_panel);
        // Before any review the panel reads "No reviews yet" and has no click listener.
        assertTrue(Host.texts(details).contains("No reviews yet"));
        assertFalse(ratingPanel.hasOnClickListeners());

        // createSession returns the key that http sends as its AUTHORIZATION header.
        String sam = HostApplication.server().createSession("sam@example.com");
        http("/api/app/feedback/", sam, "{\"outing\": \"/api/app/outing/1004/\", \"responses\": {\"event_rating\": \"4\", \"comment\": \"Great quartet\"}}");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) details.findViewById(R.id.swipe_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        Host.settle(details);
        assertTrue(Host.texts(details).toString(), Host.texts(details).contains("1 review"));
        assertEquals(5f, ((RatingBar) details.findViewById(R.id.rating_bar)).getRating(), 0f); // a top rating (4 of 0-4)

        details.findViewById(R.id.rating_panel).performClick(); // the refresh built the panel anew
        Host.settle(details);
        // Each review line joins the reviewer's name and score with " · ", then puts the comment
        // on a new line.
        assertTrue(Host.texts(details).toString(), Host.texts(details).contains("Sam Taylor · 5.0/5\nGreat quartet"));
    }

    /**
     * Checkout does nothing while no tickets are chosen. Deal counters stop at the tickets left,
     * the total and sum follow the counters, a row reset lowers the sum, and a new day rebuilds
     * the rows at zero.
     */
    @Test
    public void dealRowsCountTicketsUpToWhatIsLeft() {
        MainActivity main = Host.launch();
        tap(text(main, "Late Jazz at The Blue Note"));
        Activity details = next(main);
        details.findViewById(R.id.checkout_button).performClick(); // nothing chosen yet: no booking starts
        Host.settle(details);
        // A null next intent means the checkout click started nothing.
        assertNull(shadowOf(details).getNextStartedActivity());

        // The rows are taken in depth-first view order, so index 0 is the first deal shown.
        List<DealRowView> rows = views(details, DealRowView.class);
        rows.get(0).performClick();
        rows.get(0).performClick();
        for (int i = 0; i < 7; i++) rows.get(1).performClick(); // 6 tables left
        // The looper is idled once so the limit message can be read before Host.settle runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Host.texts(details).toString(), Host.texts(details).contains("You can book at most 6 tickets"));
        Host.settle(details);
        // Seven taps on the second row stop at 6, while the first row keeps its two taps.
        assertEquals(Arrays.asList(2, 6), Arrays.asList(rows.get(0).getCounter(), rows.get(1).getCounter()));
        // The counter shows 8, which is 2 plus 6.
        assertEquals("8", textOf(details, R.id.checkout_counter));
        assertEquals("£300.00", textOf(details, R.id.checkout_sum));

        rows.get(1).findViewById(R.id.counter_reset).performClick();
        Host.settle(details);
        // After row 1's reset, £30 remains for row 0's two tickets at £15 each, so row 1's six
        // came to £270, or £45 each.
        assertEquals("£30.00", textOf(details, R.id.checkout_sum));

        tap(text(details, "Tomorrow"));
        // Picking "Tomorrow" replaces the rows, leaving one deal whose counter starts at 0.
        assertEquals(1, views(details, DealRowView.class).size());
        assertEquals(0, views(details, DealRowView.class).get(0).getCounter());
    }

    /**
     * Opens a seated event by deep link. With the server stopped, picking the second day shows
     * Retry and no times. After a restart on the same port, Retry loads the day's two
     * performances.
     */
    @Test
    public void seatedDayLoadsItsPerformancesWithRetryOnFailure() throws Exception {
        Activity details = deepLink(4);
        List<String> texts = Host.texts(details);
        // The stand-in's performances fall two and four days after today in London.
        LocalDate today = LocalDate.now(ZoneId.of("Europe/London"));
        // "EEE" in the UK locale gives short day names such as "Mon", which are the labels the
        // screen shows.
        String firstDay = today.plusDays(2).format(DateTimeFormatter.ofPattern("EEE", Locale.UK));
        String secondDay = today.plusDays(4).format(DateTimeFormatter.ofPattern("EEE", Locale.UK));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(firstDay, secondDay, "07:30 PM", "34 seats left")));
        int port = Uri.parse(HostApplication.server().baseUrl()).getPort();
        HostApplication.server().stop();
        tap(text(details, secondDay));
        // The failed load shows Retry and none of that day's times.
        assertTrue(Host.texts(details).contains("Retry"));
        assertFalse(Host.texts(details).contains("07:30 PM"));

        StubServer again = StubServer.start(port);
        // The restarted server is stopped in finally, so it is released even when a check fails.
        try {
            details.findViewById(R.id.retry_btn).performClick();
            Host.settle(details);
            texts = Host.texts(details);
            assertTrue(texts.toString(), texts.containsAll(Arrays.asList("02:30 PM", "07:30 PM")));
            assertEquals(2, views(details, PerformanceRowView.class).size());
        } finally {
            again.stop();
        }
    }

    /**
     * Joining the waiting list first sends a signed-out user to login. After signing in, the same
     * button shows the server's confirmation in a dialog.
     */
    @Test
    public void waitlistAsksForLoginThenShowsTheServersMessage() {
        Activity details = deepLink(7);
        assertTrue(Host.texts(details).contains("Join the waiting list"));
        details.findViewById(R.id.checkout_button).performClick();
        Host.settle(details);
        // The first checkout starts LoginActivity instead of calling the server.
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Host.signIn("sam@example.com");
        // Host.signIn is followed by a settle, so the open details screen reacts to the new
        // session before the second tap.
        Host.settle(details);
        details.findViewById(R.id.checkout_button).performClick();
        Host.settle(details);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // dialogTexts reads every shown TextView in the dialog, so the message is matched wherever
        // it sits in the layout.
        assertTrue(dialogTexts(dialog).contains("You're on the waiting list for Rooftop Cinema Classics. We'll let you know if tickets come up."));
    }

    /**
     * An external-link event needs login first, then opens its link in a browser view intent.
     */
    @Test
    public void linkAsksForLoginThenOpensTheBrowser() {
        Activity details = deepLink(9);
        details.findViewById(R.id.checkout_button).performClick();
        Host.settle(details);
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        Host.signIn("ana@example.com");
        Host.settle(details);
        details.findViewById(R.id.checkout_button).performClick();
        Host.settle(details);
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://science.example/after-dark", browser.getDataString());
    }

    /**
     * Sharing hides app buttons that no installed app handles and sends the event link by SMS or
     * the chooser. Once a messaging app is registered, its button appears and sends the same text.
     */
    @Test
    public void inviteFriendsHidesMissingAppsAndSharesTheEventLink() {
        MainActivity main = Host.launch();
        tap(text(main, "Late Jazz at The Blue Note"));
        Activity details = next(main);
        details.findViewById(R.id.btn_share_event).performClick();
        Activity share = next(details);
        // No activity resolves those apps' send intents yet, so both buttons are gone.
        assertEquals(View.GONE, share.findViewById(R.id.invite_btn_whatsapp).getVisibility());
        assertEquals(View.GONE, share.findViewById(R.id.invite_btn_fb_messenger).getVisibility());
        share.findViewById(R.id.invite_btn_sms).performClick();
        Intent sms = shadowOf(share).getNextStartedActivity();
        // The SMS intent carries only the "sms:" scheme, and the message travels in the sms_body
        // extra.
        assertEquals("sms:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        assertTrue(body, body.startsWith("Fancy going to this? Late Jazz at The Blue Note - Smoky sets till late http://"));
        assertTrue(body, body.endsWith("/event/g/jazz-at-the-blue-note?utm_medium=product&utm_source=event_share"));
        share.findViewById(R.id.invite_btn_more).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());

        // A ResolveInfo for ACTION_SEND with text/plain makes the package manager report an app
        // for that package.
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        ResolveInfo whatsApp = new ResolveInfo();
        whatsApp.activityInfo = new ActivityInfo();
        whatsApp.activityInfo.packageName = "com.whatsapp";
        whatsApp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(share.getPackageManager()).addResolveInfoForIntent(send, whatsApp);
        // The old share screen is finished and a fresh one opened, so the buttons are decided
        // again against the updated package manager.
        share.finish();
        details.findViewById(R.id.btn_share_event).performClick();
        share = next(details);
        assertEquals(View.VISIBLE, share.findViewById(R.id.invite_btn_whatsapp).getVisibility());
        share.findViewById(R.id.invite_btn_whatsapp).performClick();
        Intent whatsAppShare = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsAppShare.getPackage());
        // The messaging share must carry exactly the SMS body, link included.
        assertEquals(body, whatsAppShare.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- helpers

    static Activity deepLink(int group) {
        // This runs before MainActivity is built with the link.
        YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        // The intent names MainActivity explicitly, so Robolectric builds that class with the
        // event link as its data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("yplan://event?group_id=" + group)).setClassName("com.galvaria", "com.galvaria.ui.MainActivity");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Host.settle(main, 11);
        // The details screen is whatever MainActivity started after handling the link.
        return next(main);
    }

    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // The class is loaded from the intent's component name, so any started activity can be
            // built without the caller naming it.
            Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Host.settle(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes an unchecked exception, so callers need
            // no throws clause.
            throw new IllegalStateException(e);
        }
    }

    static View text(Activity activity, String text) {
        for (TextView view : views(activity, TextView.class)) {
            // The match is exact, with no trimming, and the first shown match in depth-first order
            // wins.
            if (view.getText().toString().equals(text)) return view;
        }
        throw new AssertionError(text + " not shown in " + Host.texts(activity));
    }

    static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        List<TextView> views = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), TextView.class, views);
        for (TextView view : views) out.add(view.getText().toString());
        return out;
    }

    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        Host.settle((Activity) view.getContext());
    }

    static <T extends View> List<T> views(Activity activity, Class<T> cls) {
        List<T> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), cls, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> cls, List<T> out) {
        // Hidden views are skipped along with their whole subtree, so nothing inside a gone layout
        // is collected.
        if (!view.isShown()) return;
        if (cls.isInstance(view)) out.add(cls.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), cls, out);
        }
    }

    /** A POST to the stand-in server as another user of the service would send it. */
    static void http(String path, String key, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(HostApplication.server().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setRequestProperty("AUTHORIZATION", key);
        c.setRequestProperty("Content-Type", "application/json");
        c.setDoOutput(true);
        // Try-with-resources closes the body stream before the response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and waits for the reply, and any status other than 200
        // fails the test.
        assertEquals(200, c.getResponseCode());
    }
}
