package com.galvaria.ui.eventdetails.event_row_selector;

import android.support.annotation.NonNull;

import com.galvaria.domain.model.sellable_item.EventSellableItemRow;

import java.util.Map;

import org.threeten.bp.ZonedDateTime;

public interface EventRowView {

    /**
     * Get the time slot for this view
     *
     * @return ZonedDateTime for the time slot
     */
    ZonedDateTime getTimeSlot();

    /**
     * Deactivate the view
     */
    void deactivate();

    /**
     * Determine whether the current view is in the same time slot as a different view
     *
     * @param view View to check against
     * @return True if both views share a time slot, false if not
     */
    boolean isInSameTimeSlotAs(EventRowView view);

    @NonNull Map.Entry<EventSellableItemRow, Integer> getSelectedUiDealRowWithCount();
}
