/*
 * Two calls on the wrapped client: initialise it with a non-null auth key and a mock fingerprint,
 * and read its device data.
 */
package com.galvaria.ui.eventbooking;

import android.support.annotation.NonNull;

interface BraintreeWrapper {

    String getDeviceData();

    void initializeBraintree(@NonNull String authKey, String mockFingerprint);
}
