package com.galvaria.data_source;

import android.support.annotation.Nullable;

import com.galvaria.data.EventGroupData;

/**
 *  A central place for storing objects used across more levels of the app. App-wide singleton instance.
 */
public enum MemoryCache {
    /**
     * An enum with one constant gives a single instance per class loader without explicit locking.
     */
    INSTANCE;

    @Nullable
    private EventGroupData eventGroupData;

    /**
     * Overwrites any earlier value; passing null clears the cache.
     */
    public void updateEventGroup(EventGroupData eventGroupData) {
        this.eventGroupData = eventGroupData;
    }

    @Nullable
    public EventGroupData getEventGroupData() {
        return eventGroupData;
    }
}
