/*
 * Holds developer toggles in a separate settings store, reached through static methods that all go
 * to one shared instance. init must run before any static accessor, since each dereferences that
 * instance and would throw NullPointerException while it is null.
 */
package com.galvaria.settings;

import android.app.Application;

import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;

public class SettingsDebug extends Settings {

    public static final String TAG = "YPlan";

    private static final String DEBUG_PREFS = "DebugPrefsFile";
    private static final String PREF_SHOW_DEBUG_NOTIF = "ShowDebugNotif";
    private static final String PREF_DEBUG_SERVER = "DebugServer";
    private static final String PREF_FAKE_PAYMENT = "FakePayment";
    private static final String PREF_FAKE_BOOKINGS = "FakeBookings";
    private static final String PREF_FULL_NETWORK_LOG = "FullNetworkLog";
    private static final String PREF_SHOW_ERROR_TOASTS = "ShowErrorToasts";

    /**
     * Assigned only by init; objects made with the public constructor do not replace it.
     */
    static private SettingsDebug instance;

    public static void init(Application appContext) {
        instance = new SettingsDebug(appContext);
    }

    public SettingsDebug(Application appContext) {
        super(appContext, DEBUG_PREFS);
    }

    public static boolean isShowDebugNotificationEnabled() {
        // The default compares two fixed, different strings, so it is always false and the flag
        // stays off until a value is stored.
        return instance.getFieldAsBoolean(PREF_SHOW_DEBUG_NOTIF, "debug".equalsIgnoreCase("release"));
    }

    public static void setShowDebugNotification(boolean doShow) {
        instance.putField(PREF_SHOW_DEBUG_NOTIF, doShow);
    }

    public static String getDebugServer() {
        return instance.getFieldAsString(PREF_DEBUG_SERVER, "");
    }

    public static void setDebugServer(String debugServer) {
        instance.putField(PREF_DEBUG_SERVER, debugServer);
    }

    public static boolean isFakePayment() {
        return instance.getFieldAsBoolean(PREF_FAKE_PAYMENT, false);
    }

    public static void setFakePayment(boolean isFakePayment) {
        instance.putField(PREF_FAKE_PAYMENT, isFakePayment);
    }

    public static boolean isFakeBookings() {
        return instance.getFieldAsBoolean(PREF_FAKE_BOOKINGS, false);
    }

    public static void setFakeBookings(boolean fake) {
        // The flag is written before the bookings endpoint is invalidated and refreshed, so the
        // reload runs with the new value already in the store.
        instance.putField(PREF_FAKE_BOOKINGS, fake);
        // Reload bookings so the new setting takes effect
        EndPointProvider bookings = YPlanApplication.getInstance().getApiProvider()
                .getEndPointProvider(EndPointList.BOOKINGS);
        bookings.invalidateData();
        bookings.refreshData();
    }

    public static boolean isFullNetworkLog() {
        return instance.getFieldAsBoolean(PREF_FULL_NETWORK_LOG, false);
    }

    public static void setFullNetworkLog(boolean isFullNetworkLog) {
        instance.putField(PREF_FULL_NETWORK_LOG, isFullNetworkLog);
    }

    public static boolean isShowErrorToasts() {
        // Uses the same always-false default as the debug notification flag.
        return instance.getFieldAsBoolean(PREF_SHOW_ERROR_TOASTS, "debug".equalsIgnoreCase("release"));
    }

    public static void setShowErrorToasts(boolean show) {
        instance.putField(PREF_SHOW_ERROR_TOASTS, show);
    }
}
