/*
 * Describes one sellable item within a group, carrying its booking option and a position index
 * used for sorting. Identity in equals and hashCode comes from sellableItemId alone, while
 * ordering comes from siIndex, with the id as a tiebreaker.
 */
package com.galvaria.domain.model.sellable_item;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.seatmaps.EventBookingOption;

public class EventSellableItemRow implements Comparable<EventSellableItemRow> {
    private final int sellableItemId;
    private final String name;
    @Nullable
    private final String description;
    private final EventBookingOption eventBookingOption;
    private final int siIndex;

    public EventSellableItemRow(int sellableItemId, String name, @Nullable String description,
                                EventBookingOption eventBookingOption, int siIndex) {
        this.sellableItemId = sellableItemId;
        this.name = name;
        this.description = description;
        this.eventBookingOption = eventBookingOption;
        this.siIndex = siIndex;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }

    public EventBookingOption getEventBookingOption() {
        return eventBookingOption;
    }

    /**
     * Private because only compareTo reads it.
     */
    private int getSiIndex() {
        return siIndex;
    }

    @Override
    public int compareTo(@NonNull EventSellableItemRow another) {
        int lhs = getSiIndex();
        int rhs = another.getSiIndex();

        // Sorts by siIndex, and on a tie the hash codes, which are the sellable item ids, decide.
        // For example, siIndex 2 with id 5 comes before siIndex 2 with id 7, and an equal index
        // and id give 0.
        return lhs == rhs ? Integer.valueOf(this.hashCode()).compareTo(another.hashCode()) : (lhs < rhs ? -1 : 1);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventSellableItemRow that = (EventSellableItemRow) o;

        return sellableItemId == that.sellableItemId;
    }

    @Override
    public int hashCode() {
        return sellableItemId;
    }
}
