package com.galvaria;

import android.Manifest;

import com.galvaria.stubserver.StubServer;
import com.segment.analytics.Analytics;

import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part only (Robolectric stands in for the device here): grants the install-time permissions, starts the
 * stand-in server on loopback and writes the app's own DebugServer setting, then lets YPlanApplication start as it is.
 */
public class HostApplication extends YPlanApplication {
    private static StubServer server;

    public static StubServer server() {
        return server;
    }

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // Google Play services is absent from this device: binding its advertising-id service fails.
        shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        try {
            if (server != null) server.stop();
            server = StubServer.start(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
