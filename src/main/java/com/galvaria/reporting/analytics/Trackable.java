/*
 * Shared contract in which getName gives the name tracked along with the collected properties.
 */
package com.galvaria.reporting.analytics;

public interface Trackable {
    String getName();
}
