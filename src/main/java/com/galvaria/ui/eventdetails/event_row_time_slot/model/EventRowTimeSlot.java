/*
 * Holds one time of day, an all-day flag and a sorted set of sellable item groups; the fields are
 * final but the set is stored and returned by reference, so changes a caller makes to it are
 * visible through this object.
 */
package com.galvaria.ui.eventdetails.event_row_time_slot.model;

import android.support.annotation.NonNull;

import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;

import java.util.TreeSet;

import org.threeten.bp.LocalTime;

public final class EventRowTimeSlot {

    private final LocalTime                                timeSlot;
    /**
     * Iterating this TreeSet yields the groups in its sort order, either the groups' natural
     * ordering or the comparator the caller built the set with.
     */
    private final TreeSet<EventSellableItemGroup>          groups;
    private final boolean                                  isAllDay;

    public EventRowTimeSlot(@NonNull LocalTime timeSlot, boolean isAllDay, @NonNull TreeSet<EventSellableItemGroup> groups) {
        this.timeSlot = timeSlot;
        this.groups = groups;
        this.isAllDay = isAllDay;
    }

    public boolean isAllDay() {
        return isAllDay;
    }

    public LocalTime getTimeSlot() {
        return timeSlot;
    }

    public TreeSet<EventSellableItemGroup> getGroups() {
        return groups;
    }
}
