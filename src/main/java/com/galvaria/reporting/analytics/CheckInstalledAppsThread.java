/*
 * Runs on a separate thread started by saveServerProperties. It waits ten seconds, then checks a
 * fixed list of package names with the package manager. It passes a Yes or No flag for each to
 * trackInstalledAppsAndServerProperties, which merges them with the saved server properties into
 * one identify call.
 */
package com.galvaria.reporting.analytics;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import java.util.Map;

import timber.log.Timber;

class CheckInstalledAppsThread implements Runnable {
    private static final String NO = "No";
    private static final String YES = "Yes";

    private final Context ctx;
    private final AnalyticsWrapper analyticsWrapper;

    public CheckInstalledAppsThread(Context ctx, AnalyticsWrapper analyticsWrapper) {
        this.ctx = ctx;
        this.analyticsWrapper = analyticsWrapper;
    }

    @Override
    public void run() {
        // Wait 10 secs before checking
        try {
            // An interruption only cuts the wait short; the check still runs.
            Thread.sleep(10000);
        } catch (InterruptedException e) {
            Timber.e(e, "Couldn't sleep before checking installed apps");
        }

        // Do the check
        Map<String, Object> traitProperties = new ArrayMap<>();

        // 1 - Check popular installed apps
        traitProperties.put("Has Foursquare", checkInstalledApp("com.joelapenna.foursquared"));
        traitProperties.put("Has Citymapper", checkInstalledApp("com.citymapper.app.release"));
        traitProperties.put("Has Twitter", checkInstalledApp("com.twitter.android"));
        traitProperties.put("Has Facebook", checkInstalledApp("com.facebook.katana"));
        traitProperties.put("Has Facebook Messenger", checkInstalledApp("com.facebook.orca"));
        traitProperties.put("Has Whatsapp", checkInstalledApp("com.whatsapp"));
        traitProperties.put("Has Cinema Club", checkInstalledApp("co.cinemaclub"));
        // This one trait is Yes if either of two package names is installed.
        boolean hasTimeOut = checkInstalledApp("com.timeout.android").equals(YES)
                || checkInstalledApp("com.timeout.newyork").equals(YES);
        traitProperties.put("Has Time Out", hasTimeOut ? YES : NO);

        analyticsWrapper.trackInstalledAppsAndServerProperties(traitProperties);
    }

    /**
     * Any failure to look up the package, not only a missing package, is reported as No.
     */
    private String checkInstalledApp(String pkgName) {
        String res = NO;
        try {
            ctx.getPackageManager().getPackageInfo(pkgName, 0);
            res = YES;
        } catch (Throwable t) {
            res = NO;
        }
        return res;
    }

}
