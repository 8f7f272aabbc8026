package com.galvaria;

import android.Manifest;

import com.galvaria.stubserver.StubServer;
import com.galvaria.ui.FragmentLauncherActivity;
import com.segment.analytics.Analytics;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.TestLifecycleApplication;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part only (Robolectric stands in for the device here): grants the install-time permissions, starts the
 * stand-in server on loopback and writes the app's own DebugServer setting, then lets YPlanApplication start as it is.
 */
public class HostApplication extends YPlanApplication implements TestLifecycleApplication {
    /**
     * Static so each test's new application instance can stop the server the previous one started.
     */
    private static StubServer server;

    public static StubServer server() {
        return server;
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /** After each test: Segment's own thread gets a moment to finish the last events while this app is still up. */
    @Override
    public void afterTest(Method method) {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate() {
        // Granted before super.onCreate, so the app's start-up code already sees them.
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // Each test starts the app as a new process would, but class statics outlive it here: ButterKnife's click
        // debounce re-enables itself by a post that died with the last test's looper, so it starts enabled again,
        // and no activity has stopped yet (a stop holds back the start-up checks for five minutes).
        try {
            Field clicksEnabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicksEnabled.setAccessible(true);
            // Both fields are static, hence the null target.
            clicksEnabled.setBoolean(null, true);
            Field lastStop = FragmentLauncherActivity.class.getDeclaredField("startTimeActivated");
            lastStop.setAccessible(true);
            // Zero is taken as no stop ever having happened, so the start-up checks run again.
            lastStop.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Google Play services is absent from this device: binding its advertising-id service fails.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            // The previous test's server is stopped first. Port 0 takes any free port, so the URL
            // is only known after start.
            if (server != null) server.stop();
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Written before super.onCreate so the app reads this server's URL as it starts; commit
        // writes synchronously, so the value is in place before the next line runs.
        getSharedPreferences("DebugPrefsFile", MODE_PRIVATE).edit().putString("DebugServer", server.baseUrl()).commit();
        super.onCreate();
        // Segment sets up its integrations on the main looper once its settings arrive (none here, so its own
        // defaults); on a device that is long done before the first screen, so the host waits for it.
        final boolean[] ready = {false};
        Analytics.with(this).onIntegrationReady("Segment.io", new Analytics.Callback() {
            @Override
            public void onReady(Object instance) {
                ready[0] = true;
            }
        });
        // Waits at most 500 × 10 ms = 5 s of real time, running main-looper work each round; on
        // timeout it carries on without failing.
        for (int i = 0; i < 500 && !ready[0]; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }
}
