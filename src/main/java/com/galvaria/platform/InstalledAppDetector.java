/*
 * Reports whether two messaging apps are present. Messenger is checked through the Facebook SDK,
 * and WhatsApp by scanning the activities that handle the intent given at construction. That
 * activity list is taken once in the constructor, so an app installed later is not seen by this
 * instance.
 */
package com.galvaria.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.annotation.NonNull;

import com.facebook.messenger.MessengerUtils;

import java.util.List;

public class InstalledAppDetector {

    public static final String FB_MESSENGER_PKG = "com.facebook.orca";
    public static final String WHATSAPP_PKG = "com.whatsapp";

    private final Context appContext;
    private final List<ResolveInfo> pkgAppsList;

    public InstalledAppDetector(@NonNull Context appContext, Intent filter) {

        // Only the application context is kept, so an activity passed in is not held.
        this.appContext = appContext.getApplicationContext();
        // Apps that can handle the given intent
        pkgAppsList = appContext.getPackageManager().queryIntentActivities(filter, 0);

    }

    public boolean isFBMessengerInstalled() {
        return MessengerUtils.hasMessengerInstalled(appContext);
    }

    public boolean isWhatsAppInstalled() {
        boolean found = false;

        for(ResolveInfo info : pkgAppsList) {
            // An installed WhatsApp that has no activity matching the filter intent still yields
            // false.
            if(WHATSAPP_PKG.equals(info.activityInfo.packageName)) {
                found = true;
                break;
            }
        }

        return found;
    }
}
