/*
 * Schedules and shows "starts soon" notifications for the user's bookings. When the bookings
 * endpoint loads, the receiver cancels the alarms recorded in the stored settings JSON, rewrites
 * that JSON from the new bookings, and sets one RTC_WAKEUP alarm per entry an hour before the
 * event starts. Each alarm comes back into onReceive, which shows a notification only if the
 * session saved with the alarm still matches the current one. The notification's dismiss button
 * and boot completion also arrive there. setAlarm and cancelAlarms must build matching intents,
 * with request code resourceUri.hashCode() and action "alarm <resourceUri>", or cancelling will
 * miss.
 */
package com.galvaria.platform;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.EndPointRequest;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.ui.MainActivity;

import java.util.Map;
import java.util.Random;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class StartsSoonNotificationHandler extends BroadcastReceiver implements ApiProviderListener {
    private static final long LEAD_PERIOD_IN_HOURS = 1;
    /**
     * One hour is 3,600,000 ms. Alarms fire this long before the event starts, and isFutureEvent
     * uses the same lead.
     */
    private static final long LEAD_PERIOD_IN_MILLIS = LEAD_PERIOD_IN_HOURS*60*60*1000;
    /**
     * Template intent aimed at this receiver. It is built when the class loads, so the application
     * instance must already exist; getIntent clones it so the shared template is never given an
     * action.
     */
    private static final Intent alarmIntentMaster = new Intent(YPlanApplication.getInstance(), StartsSoonNotificationHandler.class);
    private EndPointProvider bookingsProvider;
    /**
     * Static, so it outlives the per-broadcast instances Android creates. It records which
     * provider already has this class listening, so later instances don't register again.
     */
    private static ApiProvider registeredProvider;

    public StartsSoonNotificationHandler() {
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();
        // Robolectric builds every manifest receiver before Application.onCreate; Android builds one per broadcast, after it.
        if (apiProvider == null || apiProvider == registeredProvider) return;
        // Only the instance that registers keeps bookingsProvider. Instances that return early
        // leave it null, but they never receive onDataLoaded because they aren't listeners.
        registeredProvider = apiProvider;
        bookingsProvider = apiProvider.getEndPointProvider(EndPointList.BOOKINGS);
        bookingsProvider.addApiProviderListener(this);
        // A completed booking post triggers a bookings refresh in onDataLoaded, which in turn
        // re-arms the alarms.
        apiProvider.getEndPointProvider(EndPointList.BOOKING_POST).addApiProviderListener(this);
    }

    /**
     * The notification id is resourceUri.hashCode(), so a second alarm for the same booking
     * replaces its notification instead of adding another.
     */
    public static void showNotification(Context context, String resourceUri, String eventName, long eventStartTime) {
        // The deep link carries the booking id to MainActivity. Because the data URI differs per
        // booking, each booking gets its own content PendingIntent even with request code 0.
        final Uri dataUri = Uri.parse("push://booking/" + resourceUri);

        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notifyIntent.setData(dataUri);
        PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent cancelIntent = new Intent(context, StartsSoonNotificationHandler.class);
        int notificationId = resourceUri.hashCode();
        // The action includes the id so each booking's dismiss PendingIntent is distinct. With one
        // shared action and request code 0, FLAG_UPDATE_CURRENT would overwrite the id extra on
        // earlier notifications' dismiss buttons.
        cancelIntent.setAction("cancel "+notificationId);
        cancelIntent.putExtra("cancel", notificationId);
        PendingIntent cancelPi = PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Picks one of three message variants at random. In the text, {0} becomes the event name
        // and {1} the start time, formatted as time only.
        int contentIndex = new Random().nextInt(3);
        String contentText = context.getString(contentIndex == 0 ? R.string.event_soon_1 : contentIndex == 1 ? R.string.event_soon_2 : R.string.event_soon_3);
        contentText = contentText.replace("{0}", eventName);
        contentText = contentText.replace("{1}", DateUtils.formatDateTime(context, eventStartTime, DateUtils.FORMAT_SHOW_TIME));

        String contentTitle = context.getString(R.string.notification_settings_starts_soon);

        // Auto-cancel is off, so tapping View opens the app but leaves the notification. It goes
        // away through the Dismiss action, or by swiping, since it isn't ongoing.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentIntent(appIntent)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(contentText))
                .setDefaults(getNotificationDefaultFlag())
                .addAction(R.drawable.activity_current_booking, context.getText(R.string.event_soon_view), appIntent)
                .addAction(R.drawable.chkbox_unchecked, context.getText(R.string.btn_dismiss), cancelPi)
                .setAutoCancel(false);

        NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.notify(notificationId, builder.build());
    }

    public static int getNotificationDefaultFlag() {
        // Below API 17 vibration is left out of the defaults; DEFAULT_ALL includes it.
        return Build.VERSION.SDK_INT < 17 ? Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS :
                Notification.DEFAULT_ALL;
    }

    /**
     * Cancels every alarm listed in the stored JSON, whether or not the setting is enabled. A null
     * string does nothing. Any parse or field error is logged and the stored JSON is cleared.
     */
    public static void cancelAlarms(Context context) {
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();
        String bookingsStr = apiProvider.getSettingsUser().getStartsSoonNotifications();

        if (bookingsStr!=null) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                JsonObject json = (JsonObject) new JsonParser().parse(bookingsStr);

                JsonArray jsonAlarms = json.getAsJsonArray("alarms");
                for (JsonElement jsonObj: jsonAlarms) {
                    String resourceUri = jsonObj.getAsJsonObject().get("resourceUri").getAsString();
                    // Same request code and action as setAlarm, so this PendingIntent matches the
                    // scheduled one. Extras are not part of the match, so they can be omitted
                    // here.
                    alarmManager.cancel(PendingIntent.getBroadcast(context, resourceUri.hashCode(), getIntent(resourceUri), PendingIntent.FLAG_UPDATE_CURRENT));
                }
            } catch (Exception ex) {
                Timber.e(ex, "Problem cancelling alarms: %s", bookingsStr);
                apiProvider.getSettingsUser().setStartsSoonNotifications(null);
            }
        }
    }

    public static void setupAlarms(Context context) {
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();
        // Nothing is armed while the user has starts-soon notifications turned off.
        if (apiProvider.getSettingsUser().isStartsSoonNotifications()) {
            String bookingsStr = apiProvider.getSettingsUser().getStartsSoonNotifications();

            if (bookingsStr!=null) {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                try {
                    JsonObject json = (JsonObject) new JsonParser().parse(bookingsStr);
                    // Alarms saved under another login are discarded: a null or different session
                    // clears the stored JSON and returns before any alarm is set. A missing
                    // "session" key throws and ends up in the catch, which clears it too.
                    if (json.get("session").isJsonNull() || !TextUtils.equals(json.get("session").getAsString(), apiProvider.getSettingsUser().getSession())) {
                        apiProvider.getSettingsUser().setStartsSoonNotifications(null);
                        return;
                    }

                    JsonArray jsonAlarms = json.getAsJsonArray("alarms");
                    for (JsonElement jsonObj: jsonAlarms) {
                        JsonObject j = jsonObj.getAsJsonObject();

                        long startTime = j.get("eventStartTime").getAsLong();
                        // The stored session goes into each alarm so that onReceive can drop
                        // alarms if the user has since changed session.
                        setAlarm(context, alarmManager, j.get("resourceUri").getAsString(), j.get("eventName").getAsString(), startTime, json.get("session").getAsString());
                    }

                } catch (Exception ex) {
                    Timber.e(ex, "Problem setting alarms: %s", bookingsStr);
                    apiProvider.getSettingsUser().setStartsSoonNotifications(null);
                }
            }
        }
    }

    /**
     * Example: startTime 18:00 schedules the alarm for 17:00. Setting it again with the same
     * PendingIntent replaces the earlier alarm for that booking rather than adding a second one.
     */
    private static void setAlarm(Context context, AlarmManager alarmManager, String resourceUri, String eventName, long startTime, String session) {
        Intent intent = getIntent(resourceUri);
        intent.putExtra("resourceUri", resourceUri);
        intent.putExtra("eventName", eventName);
        intent.putExtra("eventStartTime", startTime);
        intent.putExtra("session", session);
        PendingIntent pi = PendingIntent.getBroadcast(context, resourceUri.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, startTime - LEAD_PERIOD_IN_MILLIS, pi);
    }

    public void saveBookings(BookingsData bookings) {
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();
        // Overwrites the stored JSON. If alarmsToJson fails it stores null, so setupAlarms then
        // arms nothing.
        apiProvider.getSettingsUser().setStartsSoonNotifications(alarmsToJson(apiProvider.getSettingsUser().getSession(), bookings));
    }

    private static Intent getIntent(String resourceUri) {
        Intent intent = (Intent) alarmIntentMaster.clone();
        intent.setAction("alarm "+resourceUri);
        return intent;
    }

    /**
     * Produces {"session":...,"alarms":[{"resourceUri","eventName","eventStartTime"}]}, where the
     * start time is in epoch milliseconds. Null bookings give an empty alarms array. Any exception
     * while reading a booking returns null.
     */
    private String alarmsToJson(String session, BookingsData bookings) {
        JsonObject json = new JsonObject();
        json.addProperty("session", session);

        JsonArray jsonAlarms = new JsonArray();
        try {
            if (bookings!=null) {
                for (BookingData booking : bookings.bookingList) {
                    // Skips all-day events and events whose start minus the one-hour lead is not
                    // after now.
                    if (isFutureEvent(booking.getEventStartTime()) && !booking.isAllDay()) {
                        JsonObject bJson = new JsonObject();
                        // The stored value is the id from getIdFromUuid, not the raw URI. It feeds
                        // the alarm action, the request code, the notification id and the deep
                        // link.
                        bJson.addProperty("resourceUri", EndPointList.BOOKINGS.getIdFromUuid(booking.resourceUri));
                        bJson.addProperty("eventName", booking.eventGroupData.desc.eventName);
                        // toEpochSecond() * 1000 drops any fraction of a second. For example,
                        // 1,700,000,000 s becomes 1,700,000,000,000 ms.
                        bJson.addProperty("eventStartTime", booking.getEventStartTime().toEpochSecond() * 1000);

                        jsonAlarms.add(bJson);
                    }
                }
            }
            json.add("alarms", jsonAlarms);
        } catch (Exception ex) {
            Timber.e(ex, "Error converting alarms to JSON");
            return null;
        }

        return json.toString();
    }

    private static boolean isFutureEvent(ZonedDateTime eventStartTime) {
        // Example: an event at 18:00 checked at 16:30 gives 17:00, which is after now, so true.
        // Checked at 17:15 it gives false.
        return eventStartTime.minusHours(LEAD_PERIOD_IN_HOURS).isAfter(ZonedDateTime.now());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarm broadcasts are recognised by the resourceUri extra, dismiss broadcasts by the
        // cancel extra, and anything else only by the boot action. If the start-time extra is
        // missing, the current time is shown.
        if (intent.hasExtra("resourceUri")) {
            if (TextUtils.equals(intent.getStringExtra("session"), YPlanApplication.getInstance().getApiProvider().getSettingsUser().getSession())) {
                showNotification(context, intent.getStringExtra("resourceUri"), intent.getStringExtra("eventName"),
                        intent.getLongExtra("eventStartTime", System.currentTimeMillis()));
            }
        } else if (intent.hasExtra("cancel")) {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // A missing extra falls back to id 0.
            notifManager.cancel(intent.getIntExtra("cancel", 0));

        } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            //restart alarms when the phone's been rebooted
            cancelAlarms(context);
            setupAlarms(context);
        }
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        // Order matters: cancelling has to read the old JSON before saveBookings overwrites it.
        // Otherwise alarms for bookings that were removed would stay scheduled.
        EndPointRequest event = provider.getEndPoint();
        if (event == EndPointList.BOOKINGS) {
            cancelAlarms(YPlanApplication.getInstance());
            saveBookings((BookingsData) providerData);
            setupAlarms(YPlanApplication.getInstance());
        } else if (event == EndPointList.BOOKING_POST) {
            // The refreshed bookings arrive back here as a BOOKINGS load.
            bookingsProvider.refreshData();
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
        // A failed load only logs. The existing alarms and the stored JSON are left as they were.
        Timber.e("Failed to setup notifications announcing event starting soon");
    }
}
