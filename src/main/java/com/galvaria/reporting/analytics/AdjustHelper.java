/*
 * Turns app Trackable events into AdjustEvent objects through a fixed table of tokens, and copies
 * revenue data onto such an event. setRevenue needs an existing event, so getAdjustEventFrom comes
 * first, and its null result must be checked before use.
 */
package com.galvaria.reporting.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.adjust.sdk.AdjustEvent;
import com.galvaria.reporting.analytics.TrackableEvent.EventAction;

import java.util.HashMap;
import java.util.Map;

public class AdjustHelper {

    /**
     * Filled once by the static block when the class loads. Lookups rely on the equals and
     * hashCode of the keys, which mix TrackableEvent and EventAction constants.
     */
    private static Map<Trackable, String> eventToTokenMapping = new HashMap<>();

    static {
        eventToTokenMapping.put(TrackableEvent.APP_ACTIVE, "md4yja");
        eventToTokenMapping.put(EventAction.BOOKED, "wcxt7v");
        eventToTokenMapping.put(EventAction.BOOKING_ATTEMPTED, "q4goct");
        eventToTokenMapping.put(TrackableEvent.CARD_SAVE_ATTEMPTED, "h064e9");
        eventToTokenMapping.put(TrackableEvent.CARD_SAVED, "4s72no");
        eventToTokenMapping.put(TrackableEvent.COLLECTION_VIEW, "44jhgp");
        eventToTokenMapping.put(EventAction.EVENT_ACTIONS, "rggrzl");
        eventToTokenMapping.put(EventAction.EVENT_DETAILS, "utn5p6");
        eventToTokenMapping.put(TrackableEvent.REGISTRATION, "q1vnxc");
    }

    /**
     * Returns null for any Trackable that has no token, so only the nine mapped events produce an
     * AdjustEvent.
     */
    @Nullable
    public static AdjustEvent getAdjustEventFrom(Trackable event) {
        AdjustEvent adjustEvent = null;
        if (eventToTokenMapping.containsKey(event)) {
            String token = eventToTokenMapping.get(event);
            adjustEvent = new AdjustEvent(token);
        }
        return adjustEvent;
    }

    /**
     * Expects revenue as a Double and currency as a String; a value of another type under either
     * key throws ClassCastException. Revenue is set only when both are present and currency is
     * non-empty, so revenue 12.5 with currency "" leaves the event unchanged.
     */
    public static void setRevenue(@NonNull Map<String, Object> properties, @NonNull AdjustEvent adjustEvent) {
        Double revenue = (Double) properties.get("revenue");
        String currency = (String) properties.get("currency");
        if (revenue != null && !TextUtils.isEmpty(currency)) {
            adjustEvent.setRevenue(revenue, currency);
        }
    }
}
