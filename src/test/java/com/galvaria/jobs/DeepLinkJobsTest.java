package com.galvaria.jobs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galvaria.Host;
import com.galvaria.YPlanApplication;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 68, 69, 73 and 74: yplan:// links, web and mailer links, crash reporting of a bad link, app-index links. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class DeepLinkJobsTest {

    /** The link as a browser sends it, to the activity the manifest's filters pick. */
    private static Intent view(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The link must match a filter in the manifest. Otherwise target is null and the next line
        // throws NullPointerException.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        // An explicit component sends the intent to the resolved activity only.
        return intent.setClassName("com.galvaria", target.activityInfo.name);
    }

    /** MainActivity started by the link (first-run steps done), then later links arrive as new intents (singleTop). */
    private static ActivityController<MainActivity> start(String uri) {
        // Marks the first open as done, so MainActivity handles the link instead of showing
        // first-run steps.
        YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, view(uri)).setup();
        Host.settle(main.get(), 11);
        return main;
    }

    private static void follow(ActivityController<MainActivity> main, String uri) {
        // A singleTop activity gets the link through onNewIntent, with no new instance.
        main.newIntent(view(uri));
        Host.settle(main.get());
    }

    private static List<String> details(MainActivity main) {
        Activity details = Robolectric.buildActivity(EventGroupDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Host.settle(details);
        return Host.texts(details);
    }

    @Test
    public void yplanLinksOpenEventsCollectionsAndIndexedEventPages() {
        // The form FragmentLauncherActivity.indexView gives viewed events.
        ActivityController<MainActivity> main = start("yplan://event?group_id=2&AppIndex=true");
        assertTrue(details(main.get()).contains("Canal Yard Street Food"));
        // The details screen indexes the view under that same link.
        List<ShadowLog.LogItem> views = ShadowLog.getLogsForTag("AppIndex");
        assertEquals("view android-app://com.galvaria/yplan/event?group_id=2&AppIndex=true Canal Yard Street Food",
                views.get(views.size() - 1).msg);

        follow(main, "yplan://event/103");
        assertTrue(details(main.get()).contains("Late Jazz at The Blue Note"));

        follow(main, "yplan://collection/music");
        // A collection opens inside MainActivity, so no activity is started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(Host.texts(main.get()).contains("Under £15"));

        // A link with an empty id opens nothing; the fault goes to Crashlytics through Timber.
        follow(main, "yplan://event?group_id=");
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // Takes the latest Crashlytics entry, since earlier logs may still be in the shadow log.
        ShadowLog.LogItem report = ShadowLog.getLogsForTag("Crashlytics").get(ShadowLog.getLogsForTag("Crashlytics").size() - 1);
        assertEquals("DeepLinkingFragment: Empty param", report.throwable.getMessage());
    }

    @Test
    public void webAndMailerLinksAreTranslatedByTheServer() {
        ActivityController<MainActivity> main = start("https://galvaria.com/event/g/comedy-late-show");
        assertTrue(details(main.get()).contains("Comedy Late Show"));

        // The outer JSON's "p" holds a JSON string with the url. It is Base64 URL-safe encoded, so
        // the query has no '+' or '/'.
        String payload = "{\"p\": \"{\\\"url\\\": \\\"yplan://event/801\\\"}\"}";
        follow(main, "https://email.mailer.example/track/click/30?p="
                + Base64.getUrlEncoder().encodeToString(payload.getBytes(StandardCharsets.UTF_8)));
        assertTrue(details(main.get()).contains("Natural Wine Tasting"));

        // A click link whose payload isn't JSON opens the main screen.
        follow(main, "https://email.mailer.example/track/click/30?p="
                + Base64.getUrlEncoder().encodeToString("not json".getBytes(StandardCharsets.UTF_8)));
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        assertTrue(Host.texts(main.get()).contains("Search events"));
        // So does one without a payload.
        follow(main, "https://email.mailer.example/track/click/30");
        assertTrue(Host.texts(main.get()).contains("Search events"));

        // A web page the app has no screen for opens nothing.
        follow(main, "https://galvaria.com/pages/about");
        assertNull(shadowOf(main.get()).getNextStartedActivity());
    }

    @Test
    public void bookingLinkOpensThatBooking() {
        Host.signIn("sam@example.com");
        ActivityController<MainActivity> main = start("yplan://booking/1004");
        List<String> texts = Host.texts(main.get());
        assertTrue(texts.toString(), texts.contains("My ticket") && texts.contains("Late Jazz at The Blue Note"));
    }
}
