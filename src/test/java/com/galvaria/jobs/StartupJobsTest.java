/*
 * Covers start-up: the home feed after launch, moving between tabs by tapping, swiping and the
 * search button, opening a tab from an intent extra, restoring a stored session along with push
 * registration and config, dropping a session the server refuses, and sending location once one is
 * known. Native graphics mode lets frames() draw the decor view into a real bitmap, so scrolls and
 * page changes advance frame by frame before the checks. Server-side state is read back through
 * call from StartupPromptsJobsTest and through HostApplication.server().
 */
package com.galvaria.jobs;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.gcm.RegistrationIntentService;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.galvaria.jobs.StartupPromptsJobsTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1-4: the app's start, the tab shell, device registration with session restore and config, location headers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupJobsTest {

    @Test
    public void appStartWiresServicesAndShowsTheHomeFeed() {
        MainActivity activity = Host.launch();
        List<String> texts = Host.texts(activity);
        assertTrue(texts.contains("Late Jazz at The Blue Note"));
        assertTrue(texts.contains("Canal Yard Street Food"));
    }

    @Test
    public void tabTapsSwipesAndSearchButton() {
        MainActivity activity = Host.launch();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tabPager);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(2).performClick();
        frames(activity);
        assertTrue(Host.texts(activity).contains("No tickets yet"));
        // From the third tab, a left swipe moves one page on, to index 3.
        swipeLeft(activity, pager);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(Host.texts(activity).contains("Invite friends"));
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        Host.settle(activity);
        activity.findViewById(R.id.fab_search).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    private static void swipeLeft(MainActivity activity, ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        // The drag runs at 90% of the pager's height and goes leftwards from 90% of its width in
        // ten moves of 7% each, ending at 20% with ACTION_UP at 110 ms.
        int y = pager.getHeight() * 9 / 10, w = pager.getWidth();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Idling between moves lets callbacks posted during the drag run in order, while the
            // event times t + 10i give the drag its speed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.9f - i * 0.07f), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
        frames(activity);
    }

    /** Draws frames for a second, as the display would, so that scrolls and page changes run to their end. */
    private static void frames(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the view must already be laid out, because
        // createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms give 960 ms, about one second of frames at 60 per second.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(canvas);
        }
        Host.settle(activity);
    }

    @Test
    public void tabToOpenExtraOpensThatTab() {
        YPlanApplication.getInstance().getApiProvider().getSettingsApplication().checkFirstTimeAppOpenedAndUpdate();
        // This test builds MainActivity itself so that the launcher intent can carry the tab extra
        // set to 4.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent().putExtra(MainActivity.ARG_TAB_TO_OPEN, 4)).setup().get();
        Host.settle(activity, 11);
        assertEquals(4, ((ViewPager) activity.findViewById(R.id.tabPager)).getCurrentItem());
        // Signed out, the profile tab offers sign-in.
        assertTrue(Host.texts(activity).contains("Sign in"));
    }

    @Test
    public void keptSessionRestoredAndPushTokenRegistered() throws Exception {
        YPlanApplication app = YPlanApplication.getInstance();
        Host.signIn("sam@example.com");
        // Signing in leaves the registration service intent recorded, so the test runs that
        // service itself.
        Intent registration = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work synchronously, which stores the push token read on
        // the next line.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent().destroy();
        String token = app.getApiProvider().getSettingsApplication().getPushRegistrationId();
        MainActivity activity = Host.launch();
        // The device record is fetched by the device-id header and must carry the registered
        // token.
        String device = call("GET", "/api/app/device/me/", null, null, "X-YPLAN-UUID", app.getAnalyticsWrapper().getDeviceId());
        ((ViewGroup) ((TabLayout) activity.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(4).performClick();
        frames(activity);
        assertTrue(Host.texts(activity).containsAll(Arrays.asList("£5", "Credit", "You booked Natural Wine Tasting")));
        assertTrue(device.contains("\"token\":\"" + token + "\""));
        // The config endpoint's data must already be loaded by the launch.
        assertTrue(String.valueOf(app.getApiProvider().getEndPointProvider(EndPointList.CONFIG).getData()).contains("droid_bundle_version"));
    }

    @Test
    public void keptSessionTheServerNoLongerKnowsIsLoggedOut() {
        YPlanApplication app = YPlanApplication.getInstance();
        // A stored session key the server does not know; after launch the app must drop it.
        app.getCommsProcessor().setSessionId("revoked-key");
        Host.launch();
        assertFalse(app.getApiProvider().hasValidSessionId());
        assertNull(app.getApiProvider().getSettingsUser().getSession());
    }

    @Test
    public void locationHeadersOnceALocationIsSet() {
        Context app = RuntimeEnvironment.getApplication();
        // Granting the permission lets the app read the last known fix at launch.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.3455);
        fix.setLongitude(-6.2646);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        Host.launch();
        // The location is sent as latitude and longitude joined by a comma, with the same digits
        // as the fix set above.
        assertEquals("53.3455,-6.2646", HostApplication.server().lastLocationCoords());
    }
}
