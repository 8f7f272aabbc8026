/*
 * Pairs an event with its property map while it waits in the tracking queue.
 */
package com.galvaria.reporting.analytics;

import java.util.Map;

class EventQueueElem {
    final Trackable event;
    final Map<String, Object> properties;

    public EventQueueElem(Trackable event, Map<String, Object> properties) {
        this.event = event;
        this.properties = properties;
    }
}
