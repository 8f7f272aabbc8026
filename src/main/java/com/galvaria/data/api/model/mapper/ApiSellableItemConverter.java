/*
 * Arranges bookable events into a calendar: date, then start time, then a sorted set of
 * sellable-item groups, each holding one row per bookable item. fromEvents fills this from event
 * protos. It first indexes every sellable item and its parent group by item id, then files each
 * event under its day and time, reusing or creating the group entry matched by the group's
 * position in the list. fromPerformances creates only empty day buckets from date strings, and
 * addPerformanceToEventGroupData fills them one performance at a time. The maps and sets are
 * TreeMaps and TreeSets, so iteration follows date and time order.
 */
package com.galvaria.data.api.model.mapper;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.galvaria.api.CollectionConverter;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.proto.Event;
import com.galvaria.proto.EventGroup;
import com.galvaria.proto.SellableItem;
import com.galvaria.proto.SellableItemGroup;
import com.galvaria.proto.performance.Performance;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;

public class ApiSellableItemConverter {

	public static SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> fromEvents(EventGroup eventGroup, List<SellableItemGroup> groups, List<Event> events) {
		final SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> output = new TreeMap<>();
		final SparseArray<SellableItem> sellableItemMap = new SparseArray<>();
		final SparseArray<SellableItemGroup> sellableItemGroupMap = new SparseArray<>();
		createMapsForSellableItems(groups, sellableItemMap, sellableItemGroupMap);
		for (Event event : events) {
			int sellableItemId = event.getSellableItemId();
			// Day and time buckets come from this start time, so events at the same instant share
			// a slot.
			EventData eventData = CollectionConverter.createEventDataFromEventGroup(eventGroup, event);
			ZonedDateTime eventStartTime = eventData.getEventStartTime();
			LocalDate eventDay = eventStartTime.toLocalDate();
			LocalTime eventTime = eventStartTime.toLocalTime();

			Map<LocalTime, TreeSet<EventSellableItemGroup>> daysMap = getTimeToEventGroupsMapForDay(output, eventDay);
			TreeSet<EventSellableItemGroup> eventSellableItemGroupsForTimestamp = getEventGroupsForTime(eventTime, daysMap);

			// The event's item id must be present in some group; otherwise the group and item
			// lookups return null.
			SellableItemGroup sellableItemGroup = sellableItemGroupMap.get(sellableItemId);
			// The group's position in groups identifies its entry inside a time slot.
			int sellableItemGroupIndex = groups.indexOf(sellableItemGroup);
			EventSellableItemGroup eventSellableItem = getEventSellableItemGroup(groups, eventStartTime, eventSellableItemGroupsForTimestamp, sellableItemGroup, sellableItemGroupIndex);

			SellableItem sellableItem = sellableItemMap.get(sellableItemId);
			// The item's position within its own group is handed to the row as its index.
			int sellableItemIndex = sellableItemGroup.getSellableItems().indexOf(sellableItem);
			EventSellableItemRow eventSellableItemRow = fromEvent(sellableItem, eventData, sellableItemIndex);
			eventSellableItem.addRow(eventSellableItemRow);
		}
		return output;
	}

	/**
	 * Linearly searches the time slot's set for an entry whose sig index equals the group's list
	 * position. If none matches, it creates one from the group's render, name and description with
	 * the event start time, adds it and returns it. As a result, events sharing a day, a time and
	 * a group collect their rows in one entry.
	 */
	@NonNull
	private static EventSellableItemGroup getEventSellableItemGroup(List<SellableItemGroup> groups, ZonedDateTime eventStartTime, TreeSet<EventSellableItemGroup> eventSellableItemGroupsForTimestamp, SellableItemGroup sellableItemGroup, int sellableItemGroupIndex) {
		EventSellableItemGroup eventSellableItem = null;
		for (EventSellableItemGroup eventSellableItemGroup : eventSellableItemGroupsForTimestamp) {
			if (eventSellableItemGroup.getSigIndex() == sellableItemGroupIndex) {
				eventSellableItem = eventSellableItemGroup;
				break;
			}
		}
		if (eventSellableItem == null) {
			eventSellableItem = new EventSellableItemGroup(
					groups.indexOf(sellableItemGroup),
					sellableItemGroup.getRender(),
					sellableItemGroup.getName(),
					sellableItemGroup.getDescription(),
					eventStartTime
			);
			eventSellableItemGroupsForTimestamp.add(eventSellableItem);
		}
		return eventSellableItem;
	}

	/**
	 * Creates the set on first use, so later events at the same time add to the same set.
	 */
	private static TreeSet<EventSellableItemGroup> getEventGroupsForTime(LocalTime eventTime, Map<LocalTime, TreeSet<EventSellableItemGroup>> daysMap) {
		if (!daysMap.containsKey(eventTime)) {
			daysMap.put(eventTime, new TreeSet<EventSellableItemGroup>());
		}
		return daysMap.get(eventTime);
	}

	/**
	 * Creates the day's time map on first use, so all events of one date share it.
	 */
	private static Map<LocalTime, TreeSet<EventSellableItemGroup>> getTimeToEventGroupsMapForDay(SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> output, LocalDate eventDay) {
		if (!output.containsKey(eventDay)) {
			output.put(eventDay, new TreeMap<LocalTime, TreeSet<EventSellableItemGroup>>());
		}
		return output.get(eventDay);
	}

	/**
	 * Fills both arrays keyed by item id. If an id appears in more than one group, the last group
	 * and item visited win, because put overwrites.
	 */
	private static void createMapsForSellableItems(List<SellableItemGroup> groups, SparseArray<SellableItem> sellableItemMap, SparseArray<SellableItemGroup> sellableItemGroupMap) {
		for (SellableItemGroup sellableItemGroup : groups) {
			for (SellableItem sellableItem : sellableItemGroup.getSellableItems()) {
				sellableItemMap.put(sellableItem.getId(), sellableItem);
				sellableItemGroupMap.put(sellableItem.getId(), sellableItemGroup);
			}
		}
	}

	/**
	 * Each string must be an ISO local date such as "yyyy-MM-dd" for LocalDate.parse; anything
	 * else throws. Duplicate dates collapse into one key. The empty time maps created here are
	 * what addPerformanceToEventGroupData later looks up.
	 */
	public static SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> fromPerformances(List<String> filterDates) {
		final SortedMap<LocalDate, SortedMap<LocalTime, TreeSet<EventSellableItemGroup>>> output = new TreeMap<>();
		for (String filterDate : filterDates) {
			LocalDate localDate = LocalDate.parse(filterDate);
			output.put(localDate, new TreeMap<LocalTime, TreeSet<EventSellableItemGroup>>());
		}
		return output;
	}

	private static EventSellableItemRow fromEvent(SellableItem sellableItem, EventData eventData, int sellableItemIndex) {
		// The booking option is derived from the event data, and the row takes the item's id, name
		// and description.
		EventBookingOption eventBookingOption = EventBookingOption.from(eventData);
		return new EventSellableItemRow(sellableItem.getId(),
				sellableItem.getName(),
				sellableItem.getDescription(),
				eventBookingOption,
				sellableItemIndex
		);
	}

	/**
	 * Precondition: dateToTimesToEventGroups must already hold the performance's start date, as
	 * fromPerformances sets up; otherwise get returns null. At a new time, it seeds a set with one
	 * group (sig index 0, render "inline", name "Default"). The row then goes to the first group
	 * in the set's order, so performances at one time share that group.
	 */
	public static void addPerformanceToEventGroupData(EventGroupData eventGroupData, EventGroupDescData eventGroupDescData, Performance performance, String defaultAvailabilityInfo) {
		EventSellableItemRow newRow = fromPerformance(eventGroupData, eventGroupDescData, performance, defaultAvailabilityInfo);

		// Day and time are taken from the booking option's start time, not read from the
		// performance directly.
		LocalDate day = newRow.getEventBookingOption().getStartTime().toLocalDate();
		LocalTime time = newRow.getEventBookingOption().getStartTime().toLocalTime();

		SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> dateToTimesToSellableItemGroups = eventGroupData.dateToTimesToEventGroups.get(day);
		if (!dateToTimesToSellableItemGroups.containsKey(time)) {
			TreeSet<EventSellableItemGroup> groupSet = new TreeSet<>();
			groupSet.add(new EventSellableItemGroup(0, "inline", "Default", null, newRow.getEventBookingOption().getStartTime()));
			dateToTimesToSellableItemGroups.put(time, groupSet);
		}
		EventSellableItemGroup eventSellableItemGroup = dateToTimesToSellableItemGroups.get(time).first();

		eventSellableItemGroup.addRow(newRow);
	}

	private static EventSellableItemRow fromPerformance(EventGroupData eventGroupData, EventGroupDescData eventGroupDescData, Performance performance, String defaultAvailabilityInfo) {
		String availabilityInfo;
		// A null or empty availability text falls back to the default, and that text becomes the
		// row's name with an empty description.
		if (StringUtil.isNullOrEmpty(performance.getAvailabilityInfo())) {
			availabilityInfo = defaultAvailabilityInfo;
		} else {
			availabilityInfo = performance.getAvailabilityInfo();
		}
		EventBookingOption eventBookingOption = EventBookingOption.fromPerformance(availabilityInfo, eventGroupDescData, performance, eventGroupData.timeZoneId, eventGroupData.currencyCode);
		// Both the row id and the row index come from the start time's hashCode, so performances
		// with equal start times get equal ids.
		int fakeId = performance.getStartTime().hashCode();
		return new EventSellableItemRow(
				fakeId,
				availabilityInfo,
				"",
				eventBookingOption,
				fakeId
		);
	}
}
