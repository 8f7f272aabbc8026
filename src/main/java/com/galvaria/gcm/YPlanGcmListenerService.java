/*
 * Turns each incoming push message into a system notification that opens MainActivity, and reports
 * it to analytics. The payload keys are encoded as query parameters of a push URI, which becomes
 * the intent data and is also passed as the payload extra. That same URI string is compared with
 * the last one saved in settings to detect a repeated push. The notification is then posted and a
 * receipt event is tracked.
 */
package com.galvaria.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.platform.StartsSoonNotificationHandler;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.MainActivity;

import java.util.Map;

public class YPlanGcmListenerService extends GcmListenerService {
    private static final String TAG = YPlanGcmListenerService.class.getSimpleName();

    @Override
    public void onMessageReceived(String from, Bundle data) {
        // May be null when the payload lacks mp_message, in which case handleNotificationIntent
        // falls back to the app name.
        String message = data.getString("mp_message");
        Log.d(TAG, "From: " + from);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "Data: " + data);

        handleNotificationIntent(message, data);
    }

    private void handleNotificationIntent(String message, Bundle extras) {
        if (message == null) {
            message = getString(R.string.app_name);
        }

        Intent notifyIntent = new Intent(this, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        notifyIntent.putExtra("message", message);

        Uri.Builder uriBuilder = new Uri.Builder().scheme("push").authority("push");

        if (extras != null) {
            for (String key : extras.keySet()) {
                // Only the key named exactly message is skipped, so mp_message and every other key
                // are copied. Values are turned into text by String.valueOf, which makes a null
                // value the text null.
                if (!"message".equals(key)) {
                    String value = String.valueOf(extras.get(key));
                    uriBuilder.appendQueryParameter(key, value);
                }
            }
        }

        Uri uri = uriBuilder.build();
        String uriString = uri.toString();

        notifyIntent.setData(uri);
        notifyIntent.putExtra("payload", uriString);

        // Check for duplicate pushes and report them.
        SettingsApplication settings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
        // A duplicate is only reported, not suppressed: the notification is still shown, and the
        // stored URI stays unchanged.
        if (settings.getLastPushUri().equals(uriString)) {
            Map<String, Object> props = new ArrayMap<>();

            props.put("Message", "Duplicated push: " + uriString);
            props.put("localizedDescription", "Message: " + message + " Extras: " + extras);

            YPlanApplication.getInstance().getAnalyticsWrapper()
                    .trackImmediately(TrackableEvent.ERROR, props);
        } else {
            // Save uri
            settings.setLastPushUri(uriString);
        }

        // Request code 0 with FLAG_UPDATE_CURRENT makes an existing matching pending intent take
        // this intent's extras.
        PendingIntent appIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setContentIntent(appIntent)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setOngoing(false)
                        .setColor(ContextCompat.getColor(this, R.color.YRed))
                        .setDefaults(StartsSoonNotificationHandler.getNotificationDefaultFlag())
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(message);

        NotificationManager notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is fixed at 0, so each new push replaces the previous notification
        // instead of stacking.
        notifManager.notify(0, builder.build());

        // Also send an analytics track
        Map<String, Object> props = new ArrayMap<>();

        props.put("Message", notifyIntent.getStringExtra("message"));
        props.put("deal_id", notifyIntent.getStringExtra("deal_id"));
        props.put("payload", notifyIntent.getStringExtra("payload"));

        YPlanApplication.getInstance().getAnalyticsWrapper()
                .trackImmediately(TrackableEvent.DEVICE_RECEIVED_REMOTE_NOTIFICATION, props);
    }
}
