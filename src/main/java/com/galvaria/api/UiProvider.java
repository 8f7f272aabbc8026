/*
 * Keeps one listener list per event type in an EnumMap and calls each listener in that list, in
 * the order it was added, when that event is broadcast with an arbitrary data object. A list is
 * created on the first add for its event, so broadcasting an event that never had a listener finds
 * no entry and does nothing.
 */
package com.galvaria.api;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Broadcasts app-wide UI events (session and profile image changes) to registered listeners.
 */
public class UiProvider {

    public enum UiEvent {
        SESSION,
        PROFILE_IMAGE
    }

    public interface UiProviderListener {
        void onUiChange(UiEvent event, Object providerData);
    }

    /**
     * Lists are never taken out of the map, so a list emptied by removeListener stays as an empty
     * entry.
     */
    private final Map<UiEvent, List<UiProviderListener>> listeners = new EnumMap<>(UiEvent.class);

    /**
     * Duplicates are ignored, so a listener is notified once per event.
     */
    public void addListener(UiEvent event, UiProviderListener listener) {
        List<UiProviderListener> eventListeners = listeners.get(event);
        if (eventListeners == null) {
            eventListeners = new ArrayList<>();
            listeners.put(event, eventListeners);
        }
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    public void removeListener(UiEvent event, UiProviderListener listener) {
        // Removing a listener that was never added, or from an event with no list, changes
        // nothing.
        List<UiProviderListener> eventListeners = listeners.get(event);
        if (eventListeners != null) {
            eventListeners.remove(listener);
        }
    }

    public void broadcastEvent(UiEvent event, Object data) {
        List<UiProviderListener> eventListeners = listeners.get(event);
        if (eventListeners == null) {
            return;
        }
        // Iterates over a copy so a listener can add or remove listeners, itself included, inside
        // its callback without a ConcurrentModificationException; such changes apply from the next
        // broadcast.
        for (UiProviderListener l : new ArrayList<>(eventListeners)) {
            l.onUiChange(event, data);
        }
    }
}
