/*
 * Lets a list address the days of a date-keyed sorted map by index, and returns the time-ordered
 * item groups for the date at any given index.
 */
package com.galvaria.ui.eventdetails;

import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeSet;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

class DayDataSource {

    private final List<LocalDate> sortedDates;
    private final SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> uiModel;

    DayDataSource(SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> uiModel) {
        // Snapshot of the keys in ascending date order; dates added to the map later get no index.
        sortedDates = new ArrayList<>(uiModel.keySet());
        this.uiModel = uiModel;
    }

    public int getSize() {
        return sortedDates.size();
    }

    LocalDate getDateAt(int position) {
        return sortedDates.get(position);
    }

    SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> getBookingOptionsDataSourceFor(int dateIndex) {
        return uiModel.get(sortedDates.get(dateIndex));
    }
}
