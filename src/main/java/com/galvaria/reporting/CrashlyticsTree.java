package com.galvaria.reporting;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import timber.log.Timber;

/**
 * Sends info, warning and error logs to Crashlytics, and their exceptions as non-fatal reports.
 * Verbose and debug logs are dropped.
 */
public class CrashlyticsTree extends Timber.Tree {

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Log.INFO and above, so INFO, WARN, ERROR and ASSERT pass.
        return priority >= Log.INFO;
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // The message is logged even when the exception is also reported.
        Crashlytics.log(priority, tag, message);
        if (t != null) {
            Crashlytics.logException(t);
        }
    }
}
