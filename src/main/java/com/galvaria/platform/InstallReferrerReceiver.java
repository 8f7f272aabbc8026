/*
 * Reports an app install's referral to analytics when the install referrer broadcast arrives,
 * sending the referrer extra if present and the intent's data URI.
 */
package com.galvaria.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.galvaria.YPlanApplication;
import com.galvaria.reporting.analytics.TrackableEvent;

import java.util.Map;

public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Map<String, Object> props = new ArrayMap<>();

        String referrer = intent.getStringExtra("referrer");
        // An empty or missing referrer is left out of the properties rather than sent blank.
        if (!TextUtils.isEmpty(referrer)) {
            props.put("referrer", referrer);
        }

        // String.valueOf records the text "null" when the intent has no data, so this key is
        // always present.
        props.put("referrerUri", String.valueOf(intent.getData()));

        YPlanApplication.getInstance().getAnalyticsWrapper().track(TrackableEvent.INSTALL_REFERRER, props);
    }
}
