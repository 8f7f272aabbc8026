/*
 * Declares the analytics operations the app calls: page views, generic Trackable events,
 * collections, deals, events, purchases, payment cards, account creation, user details and app
 * activation. Most tracking methods take a Trackable or EventAction plus a property map. The
 * map-free track() overload returns a TrackingPropertyBuilder instead.
 */
package com.galvaria.reporting.analytics;

import android.support.annotation.Nullable;

import com.facebook.FacebookException;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.reporting.analytics.TrackableEvent.EventAction;
import com.galvaria.ui.eventbooking.BookingPojo;

import java.util.Map;

public interface AnalyticsWrapper {

    void pageView(String path);

    void pageView(String path, String title);

    void enableTracking();

    void setLoggedInVerifier(LoggedInVerifier verifier);

    void track(Trackable event, Map<String, Object> properties);

    void trackImmediately(Trackable event, Map<String, Object> properties);

    void track(Trackable event);

    TrackingPropertyBuilder track();

    void saveServerProperties(Map<String, Object> map);

    void trackInstalledAppsAndServerProperties(Map<String, Object> additional);

    String getDeviceId();

    boolean isTrackingEnabled();

    void trackCollection(EventSource eventSource);

    /**
     * The properties argument may be null, per its annotation.
     */
    void trackDealFromBookingPojo(final EventAction action, final BookingPojo booking, EventGroupData eventGroupData, @Nullable final Map<String, Object> properties);

    /**
     * Takes an array of EventData with their group data. Both properties and eventSource may be
     * null.
     */
    void trackEvent(EventAction action, EventData[] events, EventGroupData groupData, @Nullable Map<String, Object> properties, @Nullable EventSource eventSource);

    void trackFacebookError(FacebookException error, boolean exception);

    void trackGooglePlusOne(int eventId, String url);

    void accountCreated(String signInMethod);

    void setUserDetails(String email, String firstName, String lastName, String who);

    /**
     * Takes value and facebookValue as two separate amounts, so callers must supply both.
     */
    void trackPurchase(BookingPojo bookingPojo, EventGroupData eventData, Map<String, Object> additionalArgs, double value, double facebookValue);

    void appWasActivated(boolean opened);

    void trackPaymentCard(Trackable action, String creditCardLabel, boolean isLegit);
}
