/*
 * Turns a time-sorted map of sellable item groups into a list of time slot models, and answers row
 * activation events for the selector view. The constructor builds the slot list once, and the view
 * reads it through getEventRowTimeSlots to create its child views. When a row view is activated,
 * the presenter asks the view for every toggleable row and lets the selection mode decide which
 * rows to deactivate. getSelectedTicketTypes reads the current counts back from that same set of
 * row views.
 */
package com.galvaria.ui.eventdetails.event_row_selector;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.ui.eventdetails.event_row_time_slot.model.EventRowTimeSlot;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.threeten.bp.LocalTime;

class EventRowSelectorPresenter implements OnViewActivatedListener {

    private final UserInterface view;
    private final EventRowSelectionMode selectionMode;
    private final List<EventRowTimeSlot> eventRowTimeSlots;

    EventRowSelectorPresenter(@NonNull UserInterface view, @NonNull EventRowSelectionMode selectionMode, @NonNull SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> uiModel) {
        this.view = view;
        this.selectionMode = selectionMode;

        eventRowTimeSlots = new ArrayList<>();
        // Runs last so that the slot list already exists. Slots are appended in the map's
        // ascending time order, and an empty map leaves the list empty.
        initTimeSlotsWith(uiModel);
    }

    /**
     * Builds the time slot models from the UI model
     */
    private void initTimeSlotsWith(@NonNull SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> uiModel) {
        int numberOfTimeSlots = uiModel.size();
        if (numberOfTimeSlots != 0) {
            for (Map.Entry<LocalTime, TreeSet<EventSellableItemGroup>> timeSlot : uiModel.entrySet()) {
                addTimeSlot(timeSlot.getKey(), timeSlot.getValue());
            }
        }
    }

    private void addTimeSlot(LocalTime timeSlot, TreeSet<EventSellableItemGroup> eventSellableItemGroups) {
        // The slot counts as all-day when any row of any group has an all-day booking option. The
        // break ends only the row loop of the current group, and once the flag is true nothing
        // sets it back to false.
        boolean isAllDay = false;
        for (EventSellableItemGroup eventSellableItemGroup : eventSellableItemGroups) {
            for (EventSellableItemRow eventSellableItemRow : eventSellableItemGroup.getRows()) {
                if (eventSellableItemRow.getEventBookingOption().isAllDay()) {
                    isAllDay = true;
                    break;
                }
            }
        }
        eventRowTimeSlots.add(new EventRowTimeSlot(timeSlot, isAllDay, eventSellableItemGroups));
    }

    @Override
    public void onTicketCounterActivated(EventRowView activatedView) {
        Set<EventRowView> allViews = view.getAllToggleableChildren();
        // The mode receives every row in the selector, not only the rows of the activated row's
        // time slot.
        selectionMode.onTicketTypeSelected(allViews, activatedView);
    }

    List<EventRowTimeSlot> getEventRowTimeSlots() {
        return eventRowTimeSlots;
    }

    @NonNull Map<EventSellableItemRow, Integer>getSelectedTicketTypes() {
        Map<EventSellableItemRow, Integer> selectedTicketTypes = new ArrayMap<>();

        Set<EventRowView> allViews = view.getAllToggleableChildren();
        for (EventRowView view : allViews) {
            Map.Entry<EventSellableItemRow, Integer> selectedUiDealRowWithCount = view.getSelectedUiDealRowWithCount();
            Integer selectedQuantity = selectedUiDealRowWithCount.getValue();

            // Views with a zero count are left out, so counts of 2, 0 and 1 give a map of two
            // rows. A row key seen twice keeps the count of the view visited last.
            if (selectedQuantity != 0) {
                selectedTicketTypes.put(selectedUiDealRowWithCount.getKey(), selectedQuantity);
            }
        }

        return selectedTicketTypes;
    }
}
