/*
 * Event group with its events, description, pricing and sale flags, plus a
 * date-to-time-to-sellable-item index filled through ApiSellableItemConverter. It can register
 * itself in a parent list at construction and record its position there.
 */
package com.galvaria.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.data.api.model.mapper.ApiSellableItemConverter;
import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.proto.performance.Performance;

import java.io.Serializable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeSet;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

public class EventGroupData implements Serializable {
	private static final long serialVersionUID = 1L;

	@Nullable
	public String originalPriceSummary;

	@Nullable
	public List<EventGroupData> parentList;
	/**
	 * -1 means the group was not added to a parent list.
	 */
	public int parentListIdx = -1;
	public EventData[] eventList;
	public EventGroupDescData desc;
	public String resourceUri;
	public String likeUri;
	public String priceRange;
	public String timeZoneId;
	public String dateRange;
	public String currencyCode;
	public boolean isOnSale;
	public boolean isDeleted;
	public List<String> filterDates;
	/**
	 * Sorted by date, then by time, and each time holds a sorted set of sellable item groups.
	 */
	public SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> dateToTimesToEventGroups;
	public boolean preventBasket;
	public boolean barcodeScrollable;
	private boolean hasPerformances;

	public EventGroupData() {
	}

	/**
	 * A non-null list gets this object appended, and parentListIdx becomes its index; for example,
	 * a list of size 3 gives index 3. A null list leaves the index at -1.
	 */
	public EventGroupData(List<EventGroupData> parentList) {
		this.parentList = parentList;
		if (parentList != null) {
			parentListIdx = parentList.size();
			parentList.add(this);
		}
	}

	@NonNull
	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + resourceUri;
	}

	public boolean hasPerformances() {
		return hasPerformances;
	}

	public void setHasPerformances(boolean hasPerformances) {
		this.hasPerformances = hasPerformances;
	}

	public void addAvailability(Performance performance, EventGroupDescData desc, String defaultAvailabilityInfo) {
		// Passes this group, the description, the performance and the fallback availability text
		// to the converter.
		ApiSellableItemConverter.addPerformanceToEventGroupData(this, desc, performance, defaultAvailabilityInfo);
	}
}
