/*
 * Checks that a UiProvider listener can remove itself from inside its own callback without
 * disturbing the other listeners of that event. It also checks that a listener is called only for
 * events that are broadcast.
 */
package com.galvaria.api;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class UiProviderTest {

    @Test
    public void listenerMayRemoveItselfDuringDispatch() {
        final UiProvider uiProvider = new UiProvider();
        final List<String> calls = new ArrayList<>();
        UiProvider.UiProviderListener once = new UiProvider.UiProviderListener() {
            @Override
            public void onUiChange(UiProvider.UiEvent event, Object providerData) {
                calls.add("once " + providerData);
                // Removal happens mid-dispatch; the second SESSION broadcast must skip this
                // listener and still reach always.
                uiProvider.removeListener(UiProvider.UiEvent.SESSION, this);
            }
        };
        UiProvider.UiProviderListener always = new UiProvider.UiProviderListener() {
            @Override
            public void onUiChange(UiProvider.UiEvent event, Object providerData) {
                calls.add("always " + providerData);
            }
        };
        uiProvider.addListener(UiProvider.UiEvent.SESSION, once);
        uiProvider.addListener(UiProvider.UiEvent.SESSION, always);
        uiProvider.addListener(UiProvider.UiEvent.PROFILE_IMAGE, always);

        uiProvider.broadcastEvent(UiProvider.UiEvent.SESSION, 1);
        uiProvider.broadcastEvent(UiProvider.UiEvent.SESSION, null);

        // once runs a single time and always sees both payloads; PROFILE_IMAGE is never broadcast,
        // so always gets no third call.
        assertEquals("[once 1, always 1, always null]", calls.toString());
    }
}
