/*
 * Base class for bookable event items. setupTime turns an epoch-second start into a ZonedDateTime
 * in the first venue's timezone, records the all-day flag and stores how many days the event lies
 * from the device's date. The format methods then render that start as display strings. setupTime
 * must run before any other method, because every formatter and the today/tomorrow checks read the
 * fields it sets. Relative day labels come from string resources and need the event to fall on
 * today or tomorrow.
 */
package com.galvaria.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.galvaria.R;
import com.galvaria.proto.EventGroup;
import com.galvaria.util.StringUtil;

import java.io.Serializable;
import java.util.Locale;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.ChronoUnit;

public abstract class BaseEventData implements Serializable {
	private ZonedDateTime eventStartTime;
	private boolean isAllDay;
	private long daysFromToday;

	/**
	 * An event counts as all-day when its flag list contains the hide_time entry; for such events
	 * formatTime returns an empty string.
	 */
	private static boolean isAllDayEvent(EventGroup eventGroup) {
		return eventGroup.getFlags().contains("hide_time");
	}

	public
	@NonNull
	String getDayOfMonth() {
		return String.valueOf(eventStartTime.getDayOfMonth());
	}

	public
	@NonNull
	String formatFullEventDateAndTime(Context ctx) {
		// Example: an all-day event gives just "Saturday, 05 Mar", while a timed one appends a
		// comma, a space and the formatted time.
		if (isAllDay) {
			return formatFullEventDate();
		} else {
			return formatFullEventDate() + ", " + formatTime(ctx);
		}
	}

	public
	@NonNull
	String formatFullEventDate() {
		return eventStartTime.format(DateTimeFormatter.ofPattern("EEEE, dd MMM"));
	}

	public
	@NonNull
	String formatShortEventDate() {
		return eventStartTime.format(DateTimeFormatter.ofPattern("dd MMM"));
	}

	public
	@NonNull
	String formatMonth() {
		return eventStartTime.format(DateTimeFormatter.ofPattern("MMMM"));
	}

	protected
	@NonNull
	String getDayRelative(Context ctx) {
		String dayStr;
		if (isToday()) {
			dayStr = ctx.getString(R.string.date_today);
		} else if (isTomorrow()) {
			dayStr = ctx.getString(R.string.date_tomorrow);
		} else {
			throw new RuntimeException("Should not have been called");
		}
		return dayStr;
	}

	public
	@NonNull
	String formatDayOfWeek() {
		// Day names always use English whatever the device locale, unlike the other patterns here,
		// which use the default locale.
		return eventStartTime.format(DateTimeFormatter.ofPattern("EEEE", Locale.ENGLISH));
	}

	public
	@NonNull
	String formatEventDateWithTodayTomorrow(Context ctx) {
		if (isToday() || isTomorrow()) {
			return getDayRelative(ctx) + " " + formatTime(ctx);
		} else {
			return formatFullEventDateAndTime(ctx);
		}
	}

	public
	@NonNull
	String formatTime(@NonNull Context ctx) {
		return isAllDay ? "" : StringUtil.formatTimeString(ctx, eventStartTime);
	}

	/**
	 * The timezone comes from the first venue, so the event group needs at least one venue.
	 */
	public void setupTime(long epochSeconds, EventGroup data) {
		String timezone = data.getVenues().get(0).getTimezone();

		isAllDay = isAllDayEvent(data);
		eventStartTime = ZonedDateTime.ofInstant(Instant.ofEpochSecond(epochSeconds), ZoneId.of(timezone));
		// The event's calendar day in the venue timezone is compared with the device's calendar day.
		// Example: an event at 23:30 local in a zone two hours ahead counts on that local day.
		LocalDate deviceToday = LocalDate.now();
		LocalDate eventDay = eventStartTime.toLocalDate();
		// The offset is positive for future days, 0 for today and negative for past ones; for
		// example, a device date of 3 Mar and an event day of 5 Mar give 2.
		daysFromToday = ChronoUnit.DAYS.between(deviceToday, eventDay);
	}

	public boolean isToday() {
		return daysFromToday == 0;
	}

	public boolean isTomorrow() {
		return daysFromToday == 1;
	}

	public boolean isAllDay() {
		return isAllDay;
	}

	public ZonedDateTime getEventStartTime() {
		return eventStartTime;
	}

	@VisibleForTesting
	@Deprecated
	public void setEventStartTime(ZonedDateTime eventStartTime) {
		this.eventStartTime = eventStartTime;
	}

	public long getDaysFromToday() {
		return daysFromToday;
	}
}
