/*
 * Names trackable screens; each constant's label is returned by getName and reaches the analytics
 * wrapper through TrackingPropertyBuilder.withPage.
 */
package com.galvaria.reporting.analytics;

public enum Screen implements Trackable {
    CALENDAR_OPENED("Calendar"),
    BASKET("Basket"),
    SEAT_MAP("Seat Map"),
    BOOKING_CONFIRMATION("Booking confirmation"),
    ;

    private final String eventName;

    Screen(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public String getName() {
        return eventName;
    }
}
