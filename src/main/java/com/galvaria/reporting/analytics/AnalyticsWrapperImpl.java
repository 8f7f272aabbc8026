/*
 * Sends app analytics to Segment, copies every sent event to the Facebook app events logger and,
 * where a mapping exists, to Adjust, and keeps a device id that also serves as the Crashlytics
 * user id. Events given to the track methods wait in an in-memory queue until enableTracking
 * flushes it, and after that they go straight to trackImmediately. Deal calls first reduce a set
 * of options to a count, price extremes and the nearest date, and trackDealInternal then turns
 * these into one property map. Server-supplied properties are kept and later merged with
 * installed-app traits by a background runnable.
 */
package com.galvaria.reporting.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.segment.analytics.Analytics;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;
import com.galvaria.R;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.proto.Sweetener;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.eventbooking.BookingPojo;
import com.galvaria.util.ObjectsCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.threeten.bp.LocalDate;
import org.threeten.bp.temporal.ChronoUnit;

import timber.log.Timber;

/**
 * Wrapper class for Analytics functionality.
 * Delegates implementation to {@link com.segment.analytics.Analytics}.
 */
public class AnalyticsWrapperImpl implements AnalyticsWrapper {
    private Context ctx;
    /**
     * The last non-empty map given to saveServerProperties, held by reference and merged into the
     * installed-apps identify call.
     */
    private Map<String, Object> savedTrackedProps;
    private String deviceId;
    /**
     * Buffer for events tracked before enableTracking. Null means tracking is live, and this null
     * check is the whole of the enabled state.
     */
    private ArrayList<EventQueueElem> eventQueue = new ArrayList<>();
    private AppEventsLogger facebookLogger;
    private LoggedInVerifier loggedInVerifier;

    /**
     * Resolves the device id in order: the id in settings, then an id left in older shared
     * preferences, then Segment's anonymous id. Only the last is written back to settings. The id
     * then becomes the Crashlytics user and the Segment identity, with store and tablet traits
     * attached.
     */
    public AnalyticsWrapperImpl(Context ctx, SettingsApplication settingsApplication) {
        this.ctx = ctx;
        facebookLogger = AppEventsLogger.newLogger(ctx);

        // 1 - Check if we already saved the id
        String prevStoredDeviceId = retrieveSavedDeviceId(settingsApplication);

        // 2 - If that's not the case, get the last device id and store it
        if (!TextUtils.isEmpty(prevStoredDeviceId)) {
            deviceId = prevStoredDeviceId;
        } else {
            deviceId = Analytics.with(ctx).getAnalyticsContext().traits().anonymousId();
            settingsApplication.setDeviceId(deviceId);
        }

        // 3 - Set the device id as the user id for Crashlytics
        Crashlytics.setUserIdentifier(deviceId);

        // 4 - Account is anonymous but messages can be tagged
        // Fill in basic traits for the account
        boolean isTablet = ctx.getResources().getBoolean(R.bool.isTablet);
        Analytics.with(ctx).identify(deviceId,
                new Traits().putValue("Store", "google").putValue("Is Tablet", isTablet), null);
    }

    /**
     * Returns the settings id, or the distinct id stored in a legacy preferences file when the
     * settings one is empty. Returns null when neither exists.
     */
    private String retrieveSavedDeviceId(SettingsApplication settingsApplication) {
        String prevStoredDeviceId = settingsApplication.getDeviceId();
        if (TextUtils.isEmpty(prevStoredDeviceId)) {
            // Retrieve the saved Mixpanel id
            String mixpanelToken = "YOUR_MIXPANEL_TOKEN";
            String mixpanelSavingKey = "com.mixpanel.android.mpmetrics.MixpanelAPI_" + mixpanelToken;
            SharedPreferences mixpanelPrefs = ctx.getSharedPreferences(mixpanelSavingKey, Context.MODE_PRIVATE);
            prevStoredDeviceId = mixpanelPrefs.getString("events_distinct_id", null);
        }

        return prevStoredDeviceId;
    }

    /**
     * Skips empty trait sets, so no identify call goes out with nothing to update.
     */
    private void identifyWithTraits(@NonNull Traits traits) {
        if (!traits.isEmpty()) {
            Timber.d("Identify is called");
            Analytics.with(ctx).identify(traits);
        }
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setLoggedInVerifier(LoggedInVerifier loggedInVerifier) {
        this.loggedInVerifier = loggedInVerifier;
    }

    @Override
    public boolean isTrackingEnabled() {
        return eventQueue == null;
    }

    @Override
    public void saveServerProperties(Map<String, Object> trackedProps) {
        if (trackedProps == null || trackedProps.isEmpty())
            return;

        Timber.d("Saving server properties");

        // Save the properties for later
        saveServerPropertiesForLater(trackedProps);

        // Kick off a thread with the check installed apps and send those values also
        Timber.d("Kicking off the check installed apps thread");
        new Thread(new CheckInstalledAppsThread(ctx, this)).start();
    }

    @Override
    public synchronized void enableTracking() {
        Timber.d("Tracking enabled");
        // Flushes in the order the events arrived. Nulling the queue afterwards makes every later
        // trackOrQueue call send directly. Both methods are synchronized, so an event cannot be
        // appended during the flush and then lost.
        if (eventQueue != null) {
            for (EventQueueElem queuedEvent : this.eventQueue) {
                trackImmediately(queuedEvent.event, queuedEvent.properties);
            }
            eventQueue = null;
        }
    }

    @Override
    public void setUserDetails(String email, String firstName, String lastName, String phone) {
        // Compares with the traits Segment already holds, so only changed fields are sent. If
        // nothing changed, no identify call happens.
        Traits curTraits = Analytics.with(ctx).getAnalyticsContext().traits();
        Traits newTraits = new Traits();

        if (!ObjectsCompat.equals(curTraits.email(), email))
            newTraits.putEmail(email);
        if (!ObjectsCompat.equals(curTraits.firstName(), firstName))
            newTraits.putFirstName(firstName);
        if (!ObjectsCompat.equals(curTraits.lastName(), lastName))
            newTraits.putLastName(lastName);
        if (!ObjectsCompat.equals(curTraits.phone(), phone))
            newTraits.putPhone(phone);

        if (!newTraits.isEmpty())
            identifyWithTraits(newTraits);

        // Also track this information in Crashlytics
        Crashlytics.setUserEmail(email);
        // Crashlytics always gets both values, joined with a space: Ann and Lee give Ann Lee.
        Crashlytics.setUserName(firstName + " " + lastName);
    }

    @Override
    public void trackEvent(TrackableEvent.EventAction evtType, EventData[] selectedEvents,
            EventGroupData eventGroupData, @Nullable Map<String, Object> extraProps, @Nullable EventSource source) {
        // Counts the non-null events and tracks their lowest and highest price, lowest original
        // price and fewest days from today. Discounted stays true only if every counted event
        // shows its initial price. Prices 20 and 35 yield Sale Price 20 and Maximum Price 35. With
        // no counted events the sentinels keep their extreme values, which trackDealInternal
        // ignores because the count is zero.
        int selection = 0;

        // Compute some properties
        double minPrice = Double.MAX_VALUE;
        double maxPrice = -Double.MAX_VALUE;
        double minPriceOriginal = Double.MAX_VALUE;
        boolean discounted = true;
        long minDateDiff = Integer.MAX_VALUE;

        // Without an explicit selection, the whole group's event list is used.
        if (selectedEvents == null)
            selectedEvents = eventGroupData.eventList;

        if (selectedEvents != null) {
            for (EventData e : selectedEvents)
                if (e != null) {
                    selection++;
                    discounted = discounted && e.isInitialPriceVisible;
                    minPrice = Math.min(e.price, minPrice);
                    maxPrice = Math.max(e.price, maxPrice);
                    minPriceOriginal = Math.min(e.priceOriginal, minPriceOriginal);
                    minDateDiff = Math.min(e.getDaysFromToday(), minDateDiff);
                }
        }

        // Track the data with the AnalyticsWrapperImpl
        trackDealInternal(evtType, eventGroupData, extraProps, source, selection, minDateDiff, minPrice, maxPrice,
                minPriceOriginal, discounted);
    }

    @Override
    public TrackingPropertyBuilder track() {
        return new TrackingPropertyBuilder(this);
    }

    @Override
    public void track(Trackable event) {
        trackOrQueue(event, null);
    }

    @Override
    public void pageView(String pageName) {
        track().withKeyValue("page name", pageName).withEvent(TrackableEvent.PAGE_VIEW);
    }

    @Override
    public void pageView(String pageName, String pageSource) {
        // A null source leaves the Source key out rather than sending a null value.
        if (pageSource == null) {
            track().withKeyValue("page name", pageName).withEvent(TrackableEvent.PAGE_VIEW);
        } else {
            track().withKeyValue("page name", pageName).withKeyValue("Source", pageSource)
                    .withEvent(TrackableEvent.PAGE_VIEW);
        }
    }

    @Override
    public void trackImmediately(final Trackable event, final Map<String, Object> properties) {
        // Writes the login flag into the caller's own map, so the same value reaches Segment,
        // Facebook and any later use of that map. Nothing is added when the map is null.
        if (properties != null && loggedInVerifier != null)
            properties.put("Logged in", loggedInVerifier.isUserLoggedIn() ? "true" : "false");

        Properties props = new Properties();
        if (properties != null)
            props.putAll(properties);

        // Screen events go through Segment's screen call, all others through track.
        if (event instanceof Screen) {
            Analytics.with(ctx).screen(null, event.getName(), props);
        } else {
            Analytics.with(ctx).track(event.getName(), props);
        }

        // Also track the event in Facebook
        facebookLogger.logEvent(event.getName(), bundleFromMap(properties));

        // Also track an event in Adjust
        AdjustEvent adjustEvent = AdjustHelper.getAdjustEventFrom(event);

        // Revenue is set on the Adjust event only when the properties carry a revenue key, which
        // trackPurchase adds. Events without an Adjust mapping skip Adjust entirely.
        if (adjustEvent != null && properties != null && properties.containsKey("revenue")) {
            AdjustHelper.setRevenue(properties, adjustEvent);
        }

        if (adjustEvent != null)
            Adjust.trackEvent(adjustEvent);

        // End with a log for debugging
        Timber.w("A: %s", event.getName());
    }

    @Override
    public void track(Trackable event, Map<String, Object> props) {
        trackOrQueue(event, props);
    }

    @Override
    public void appWasActivated(boolean hasLastLocation) {
        Map<String, Object> props = new ArrayMap<>();
        props.put("Has Last Location", hasLastLocation ? "yes" : "no");
        trackOrQueue(TrackableEvent.APP_ACTIVE, props);
    }

    @Override
    public void trackFacebookError(FacebookException ex, boolean isLogoutOrLogin) {
        // Falls back to the exception's toString when it has no message. Login and logout errors
        // use a different event and key name than other errors.
        if (ex == null)
            return;

        String message;
        if (ex.getMessage() == null) {
            message = ex.toString();
        } else {
            message = ex.getMessage();
        }

        if (isLogoutOrLogin) {
            track().withKeyValue("localizedDescription", message).withEvent(TrackableEvent.FB_SESSION_ERROR);
        } else {
            track().withKeyValue("description", message).withEvent(TrackableEvent.FB_ERROR);
        }
    }

    @Override
    public void trackDealFromBookingPojo(TrackableEvent.EventAction evtType, BookingPojo bookingPojo,
                                         EventGroupData eventGroupData, @Nullable Map<String, Object> extraProps) {
        // Reduces the booking option keys the same way trackEvent reduces events. The day count
        // runs from today to the option's start time and is cast to int: a start three days ahead
        // gives 3, and a past start gives a negative number.
        int selection = 0;

        // Compute some properties
        double minPrice = Double.MAX_VALUE;
        double maxPrice = -Double.MAX_VALUE;
        double minPriceOriginal = Double.MAX_VALUE;
        boolean discounted = true;
        int minDateDiff = Integer.MAX_VALUE;

        Map<EventBookingOption, Integer> eventBookingOptions = bookingPojo.getEventBookingOptions();
        for (EventBookingOption option : eventBookingOptions.keySet()) {
            selection++;
            discounted = discounted && option.isInitialPriceVisible();
            minPrice = Math.min(option.getPrice(), minPrice);
            maxPrice = Math.max(option.getPrice(), maxPrice);
            minPriceOriginal = Math.min(option.getInitialPrice(), minPriceOriginal);
            int eventDateNumDaysInFuture = (int) ChronoUnit.DAYS.between(LocalDate.now(), option.getStartTime());
            minDateDiff = Math.min(eventDateNumDaysInFuture, minDateDiff);
        }

        // Add an extra property
        if (extraProps == null)
            extraProps = new ArrayMap<>();
        // A null extra map is replaced by a fresh one. A caller's map is changed in place and
        // keeps this count.
        int totalTickets = eventBookingOptions.size();
        extraProps.put("number_of_ticket_types", totalTickets);

        // Track the data with the AnalyticsWrapperImpl
        trackDealInternal(evtType, eventGroupData, extraProps, bookingPojo.getEventSource(), selection, minDateDiff,
                minPrice, maxPrice, minPriceOriginal, discounted);
    }

    @Override
    public void trackGooglePlusOne(int responseCode, String url) {
        String result;
        // Maps the activity result to OK or Cancel, and any other code to Unknown.
        if (responseCode == Activity.RESULT_OK) {
            result = "OK";
        } else if (responseCode == Activity.RESULT_CANCELED) {
            result = "Cancel";
        } else {
            result = "Unknown";
        }

        Map<String, Object> extraProperties = new ArrayMap<>();
        extraProperties.put("result", result);
        extraProperties.put("url", url);
        track(TrackableEvent.GOOGLE_PLUS_ONE, extraProperties);
    }

    @Override
    public void trackCollection(EventSource source) {
        Map<String, Object> extraProperties = new ArrayMap<>();
        // The source must not be null. Its position entries, if any, are sent along with its
        // source string under UUID.
        if (source.positionMap != null)
            extraProperties.putAll(source.positionMap);
        extraProperties.put("UUID", source.source);
        track(TrackableEvent.COLLECTION_VIEW, extraProperties);
    }

    @Override
    public void trackPaymentCard(Trackable trackEvent, String cardType, boolean isCardIO) {
        Map<String, Object> extraProperties = new ArrayMap<>();
        extraProperties.put("card.io", isCardIO);

        if (cardType != null) {
            extraProperties.put("card_type", cardType);

            // Any card type other than paypal or venmo, compared ignoring case, counts as credit
            // card. With a null type only the card.io flag is sent.
            String paymentType = "credit card";
            if ("paypal".equalsIgnoreCase(cardType)) {
                paymentType = "paypal";
            } else if ("venmo".equalsIgnoreCase(cardType))
                paymentType = "venmo";

            extraProperties.put("payment_type", paymentType);
        }

        track(trackEvent, extraProperties);
    }

    @Override
    public void accountCreated(String method) {

        // One timestamp is stored under both registration trait keys, so the two values match
        // exactly.
        Date now = new Date();
        Traits newTraits = new Traits().putValue("Registered at", now).putValue("Method", method).putValue("$created",
                now);
        identifyWithTraits(newTraits);

        track().withKeyValue("method", method).withEvent(TrackableEvent.REGISTRATION);
    }

    @Override
    public void trackInstalledAppsAndServerProperties(@Nullable Map<String, Object> extraTraits) {

        Traits toTrack = new Traits();
        if (extraTraits != null)
            toTrack.putAll(extraTraits);
        // Saved server properties are added last, so on a shared key they replace the
        // installed-app value.
        if (savedTrackedProps != null && !savedTrackedProps.isEmpty())
            toTrack.putAll(savedTrackedProps);

        identifyWithTraits(toTrack);
    }

    @Override
    public void trackPurchase(BookingPojo bookingPojo, EventGroupData eventGroupData, Map<String, Object> extraProps,
            double revenue, double paid) {

        // extraProps must be non-null, since values are put into it directly. Revenue 50 and paid
        // 30 give credit_paid 20. The currency code must be one that Currency.getInstance accepts.
        // The filled map drives both the Segment deal event, whose revenue key can also set Adjust
        // revenue, and the Facebook purchase.
        String currencyCode = eventGroupData.currencyCode;

        // Enter the cart data into the properties
        extraProps.put("revenue", revenue);
        extraProps.put("currency", currencyCode);
        extraProps.put("price_paid", paid);
        extraProps.put("credit_paid", revenue - paid);

        // Track the purchase
        trackDealFromBookingPojo(TrackableEvent.EventAction.BOOKED, bookingPojo, eventGroupData, extraProps);

        // Track a Facebook purchase
        facebookLogger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance(currencyCode),
                bundleFromMap(extraProps));
    }

    private void saveServerPropertiesForLater(Map<String, Object> trackedProps) {
        savedTrackedProps = trackedProps;
    }

    private void trackDealInternal(TrackableEvent.EventAction evtType, EventGroupData eventGroupData,
            @Nullable Map<String, Object> extraProps, @Nullable EventSource source, int numberOfOptions,
            long minDateDiff, double minPrice, double maxPrice, double minPriceOriginal, boolean discounted) {

        Map<String, Object> properties = new ArrayMap<>();

        // Extra properties go in first, so the computed keys below replace any with the same name.
        if (extraProps != null)
            properties.putAll(extraProps);

        // A missing source that the action requires is logged as an error, but the event is still
        // tracked.
        if (source == null && evtType.needsSource) {
            String msgErr = "Missing source";
            Timber.e(new RuntimeException(msgErr), "Missing source for tracking");
        }

        if (source != null) {
            properties.put("Source", source.source);

            if (source.positionMap != null)
                properties.putAll(source.positionMap);
        }

        // Price and date keys appear only when at least one option was counted. Maximum Price
        // needs two or more options, Initial Price needs every option discounted, and Date
        // Difference is sent only for booked and event-detail actions.
        if (numberOfOptions > 0) {
            properties.put("Sale Price", minPrice);

            if (numberOfOptions > 1) {
                properties.put("Maximum Price", maxPrice);
            }

            properties.put("Is Discounted", discounted ? "Yes" : "No");
            if (discounted) {
                properties.put("Initial Price", minPriceOriginal);
            }

            if (evtType == TrackableEvent.EventAction.BOOKED || evtType == TrackableEvent.EventAction.EVENT_DETAILS) {
                properties.put("Date Difference", minDateDiff);
            }
        }

        // The group's desc is read without a null check, so it must be present.
        EventGroupDescData eventGroupDescription = eventGroupData.desc;

        // Track the deal details
        properties.put("Special Offer", eventGroupDescription.offerText == null ? "" : eventGroupDescription.offerText);
        properties.put("Is Special Offer", TextUtils.isEmpty(eventGroupDescription.offerText) ? "No" : "Yes");
        properties.put("Title", eventGroupDescription.eventName);
        properties.put("Type", eventGroupDescription.eventType);
        properties.put("Category", eventGroupDescription.eventSlug);
        properties.put("Event Group ID", eventGroupData.resourceUri);
        properties.put("Venue", eventGroupDescription.venueName);
        // Sold out is the inverse of isOnSale, sent as the strings True and False.
        properties.put("Sold out", eventGroupData.isOnSale ? "False" : "True");

        // Add some fun properties related to sweetener
        Sweetener sweetener = eventGroupDescription.sweetener;
        if (sweetener != null) {
            if (sweetener.getText() != null) {
                properties.put("Sweetener Text", sweetener.getText());
            }

            if (sweetener.getImage() != null) {
                properties.put("Sweetener Image", sweetener.getImage());
            }
        }

        // Do the tracking
        track(evtType, properties);
    }

    /**
     * The Bundle gets only string values: each value becomes its toString and null becomes an
     * empty string. A null map gives an empty bundle.
     */
    private Bundle bundleFromMap(Map<String, Object> properties) {
        Bundle bundle = new Bundle();

        if (properties != null) {
            Set<String> keys = properties.keySet();
            for (String key : keys) {
                Object val = properties.get(key);
                String strVal = val == null ? "" : val.toString();
                bundle.putString(key, strVal);
            }
        }

        return bundle;
    }

    /**
     * Queued entries keep the caller's map reference, so later changes to that map show up at
     * flush time.
     */
    private synchronized void trackOrQueue(Trackable event, Map<String, Object> properties) {
        if (eventQueue == null) {
            trackImmediately(event, properties);
        } else {
            eventQueue.add(new EventQueueElem(event, properties));
        }
    }
}
