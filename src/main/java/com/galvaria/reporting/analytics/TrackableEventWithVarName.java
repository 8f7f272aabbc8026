/*
 * Builds a Trackable whose name is a TrackableEvent's label followed by extra words, each preceded
 * by a single space.
 */
package com.galvaria.reporting.analytics;

public class TrackableEventWithVarName implements Trackable {
    private final String fullTrackableEventName;

    /**
     * For example, NEW_CITY with "Paris" gives "New City Paris". With no extra arguments, the name
     * equals the plain label.
     */
    private TrackableEventWithVarName(TrackableEvent trackableEvent, String... extraArg) {
        StringBuilder sb = new StringBuilder(trackableEvent.getName());
        for (String s : extraArg) {
            sb.append(" ").append(s);
        }
        fullTrackableEventName = sb.toString();
    }

    public static TrackableEventWithVarName buildFrom(TrackableEvent trackableEvent, String... extraArg) {
        return new TrackableEventWithVarName(trackableEvent, extraArg);
    }

    @Override
    public String getName() {
        return fullTrackableEventName;
    }
}
