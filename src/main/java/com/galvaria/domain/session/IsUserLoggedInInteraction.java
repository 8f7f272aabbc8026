/*
 * Answers whether a user session is active by asking the comms processor on every call, with no
 * caching, so the result reflects its current state.
 */
package com.galvaria.domain.session;

import android.support.annotation.NonNull;

import com.galvaria.comms.CommsProcessor;

public class IsUserLoggedInInteraction {
    @NonNull
    private final CommsProcessor commsProcessor;

    public IsUserLoggedInInteraction(@NonNull CommsProcessor commsProcessor) {
        this.commsProcessor = commsProcessor;
    }

    public boolean execute() {
        return commsProcessor.isLoggedIn();
    }
}
