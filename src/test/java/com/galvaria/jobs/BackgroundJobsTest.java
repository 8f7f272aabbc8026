/*
 * Exercises the application's background work under Robolectric: GCM token registration, push
 * messages turned into notifications, booking reminders set through AlarmManager, install-referrer
 * broadcasts and analytics. Each test fires the intents the platform would send (service starts,
 * broadcasts, pending intents) and then idles the main looper so queued work runs. It then checks
 * the notifications, alarms, stored preferences or log output that the app left behind. The open
 * helper shows screens reached from a notification, and the push helper delivers a message to the
 * listener service.
 */
package com.galvaria.jobs;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galvaria.Host;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.gcm.RegistrationIntentService;
import com.galvaria.gcm.YPlanGcmListenerService;
import com.galvaria.proto.Device;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.MainActivity;
import com.google.android.gms.iid.InstanceID;
import com.segment.analytics.Analytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import timber.log.Timber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 65-67 and 70-72: push registration and messages, starts-soon reminders, install referrer, analytics, A/B tests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class BackgroundJobsTest {
    /**
     * Read from the application instance when the test object is built; the shadows of these two
     * managers record what the app posts or schedules, which the tests inspect.
     */
    private final YPlanApplication app = YPlanApplication.getInstance();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Runs the activity through setup(), which covers create, start and resume with the given
     * intent, then lets Host settle it, so callers can read its texts or take its next started
     * activity.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        Host.settle(activity, 11);
        return activity;
    }

    /**
     * Takes alternating keys and values: ("mp_message", "Comedy tomorrow night", "group_id", "3")
     * puts two extras, at i = 0 and i = 2; an odd count makes keysAndValues[i + 1] throw
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static void push(String... keysAndValues) {
        // Shaped like a GCM delivery: the RECEIVE action plus a "from" extra naming the sender,
        // with the message extras added after it.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Creates the listener service and hands it the intent once through startCommand, with
        // flags 0 and start id 1, as a delivery from the platform would.
        Robolectric.buildService(YPlanGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void gcmTokenFromStartReachesTheServerWithTheDevice() throws Exception {
        // The shadow hands back the service start that app startup already requested, without
        // running it; the registration service is then run by hand on the next line.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // Runs before the device is loaded: the token is kept, then the DEVICE load sends it since the server has none.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        Host.launch();
        // Fetches the token with the same sender id and "GCM" scope, so the assertions can require
        // that exact value both in the settings and in the DEVICE endpoint's data.
        String token = InstanceID.getInstance(app).getToken(RegistrationIntentService.PUSH_GOOGLE_SENDER_ID, "GCM", null);
        assertEquals(token, app.getApiProvider().getSettingsApplication().getPushRegistrationId());
        assertEquals(token, ((Device) app.getApiProvider().getEndPointProvider(EndPointList.DEVICE).getData()).getToken());
    }

    @Test
    public void pushShowsANotificationWhoseTapOpensItsLink() {
        // With a message and a group id, the notification's text is the message, and its tap leads
        // through MainActivity to the details screen for group 3.
        push("mp_message", "Comedy tomorrow night", "group_id", "3");
        Notification first = shadowOf(notifications).getNotification(0);
        assertEquals("Comedy tomorrow night", first.extras.getString(Notification.EXTRA_TEXT));
        // The content intent is a PendingIntent; its saved intent is what a tap would start, and
        // MainActivity in turn starts the details activity opened next.
        MainActivity main = open(MainActivity.class, shadowOf(first.contentIntent).getSavedIntent());
        Activity details = open(EventGroupDetailsActivity.class, shadowOf(main).getNextStartedActivity());
        assertTrue(Host.texts(details).contains("Comedy Late Show"));

        // A push without a message shows the app name and replaces the one before.
        push("collection", "music");
        assertEquals(1, shadowOf(notifications).size());
        Notification second = shadowOf(notifications).getNotification(0);
        assertEquals("Galvaria", second.extras.getString(Notification.EXTRA_TEXT));
        // With a collection key and no group id, the tap lands on MainActivity showing that
        // collection's content rather than starting a details screen.
        main = open(MainActivity.class, shadowOf(second.contentIntent).getSavedIntent());
        assertTrue(Host.texts(main).contains("Under £15"));
    }

    @Test
    public void startsSoonReminderFiresShowsViewAndDismissAndFollowsBootAndLogout() throws Exception {
        Host.signIn("sam@example.com");
        Host.launch();
        // sam has a past booking and one tomorrow at 21:00: one alarm, an hour before the upcoming one.
        app.getApiProvider().getEndPointProvider(EndPointList.BOOKINGS).refreshData();
        Host.settle(Host.launch());
        // Only the upcoming booking gets an alarm, so a second alarm would mean the past booking
        // was scheduled too.
        List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        // The alarm's PendingIntent carries the event name and start time; the trigger must be the
        // start minus 3600000 ms, so a start at 21:00 gives a trigger at 20:00.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("Late Jazz at The Blue Note", fired.getStringExtra("eventName"));
        assertEquals(fired.getLongExtra("eventStartTime", 0) - 3600000, alarm.triggerAtTime);

        // Sending the PendingIntent delivers the broadcast as the alarm would; idling the main
        // looper lets the receiver post the notification before it is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Notification reminder = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Starting soon", reminder.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(reminder.extras.getString(Notification.EXTRA_TEXT).contains("Late Jazz at The Blue Note"));
        // View must be action 0 and Dismiss action 1, because their intents are taken by index
        // below.
        assertEquals("View", reminder.actions[0].title.toString());
        assertEquals("Dismiss", reminder.actions[1].title.toString());
        // View opens that booking's ticket screen.
        ActivityController<MainActivity> tickets = Robolectric.buildActivity(MainActivity.class,
                shadowOf(reminder.actions[0].actionIntent).getSavedIntent()).setup();
        Host.settle(tickets.get(), 11);
        assertTrue(Host.texts(tickets.get()).contains("My ticket"));
        assertTrue(Host.texts(tickets.get()).contains("Late Jazz at The Blue Note"));
        tickets.pause().stop().destroy(); // the user leaves the ticket screen
        // Dismiss must clear the reminder, leaving no active notification.
        reminder.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());

        // A reboot drops the alarm; the boot broadcast sets it again.
        alarms.cancel(alarm.operation);
        // Limited to this package so that only the app's own receivers get it; after idling, the
        // re-set alarm must keep the original trigger time.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(alarm.triggerAtTime, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // Logout cancels it, and an alarm of the old session that still fires shows nothing.
        app.getApiProvider().logout(false);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        // The old PendingIntent still delivers its broadcast after cancel, so this checks that the
        // receiver itself posts nothing once the session has ended.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void referrerAndQueuedEventsReachSegmentOnceTheDeviceBringsItsTrackedProperties() throws Exception {
        // Cleared so that the count below sees only log entries written from here on.
        ShadowLog.clear();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=newsletter"));
        // The empty referrer is counted below too, so an empty value is still tracked.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", ""));
        shadowOf(Looper.getMainLooper()).idle();
        // Tracking is off before launch, so nothing can have been sent yet; the Segment operation
        // count taken next is the baseline.
        assertTrue(!app.getAnalyticsWrapper().isTrackingEnabled());
        long segmentOperations = Analytics.with(app).getSnapshot().integrationOperationCount;
        Host.launch();
        assertTrue(app.getAnalyticsWrapper().isTrackingEnabled());
        // The server's variants (merged with the local buckets) are stored as the A/B test config.
        String stored = app.getSharedPreferences("PrefsFileApp", Context.MODE_PRIVATE).getString("ABTestConfig", "");
        assertTrue(stored, stored.contains("\"market\":\"london\""));
        // Both referrers were held until then, and went out to Segment (and Facebook, Adjust) once tracking was on.
        int sent = 0;
        // Counts entries whose message is exactly the referrer event; each referrer is logged once
        // per planted Timber tree, so three trees give six entries.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if ("A: Install Referrer".equals(item.msg)) sent++;
        }
        // Timber's forest is static: each earlier test's application planted its CrashlyticsTree too.
        assertEquals(2 * Timber.treeCount(), sent);
        // Segment must have performed more integration operations than at the baseline taken
        // before launch.
        assertTrue(Analytics.with(app).getSnapshot().integrationOperationCount > segmentOperations);
    }
}
