/*
 * Single dated event with price, availability and seat details, adding cached date and time labels
 * to the base formatting.
 */
package com.galvaria.data;

import android.content.Context;
import android.support.annotation.NonNull;

import java.io.Serializable;

public class EventData extends BaseEventData implements Serializable {
	private static final long serialVersionUID = 1L;

	public int availableTickets;
	public double price;
	public double priceOriginal;
	public String resourceUri;
	public String seatDescription;
	public boolean isInitialPriceVisible;

	private String eventTime;
	private String eventDateOnlyRelative;

	public
	@NonNull
	String getEventDateOnlyRelative(Context ctx) {
		// Built once and cached, so a later setupTime call does not refresh it. Days other than
		// today or tomorrow use the full date, for example "Saturday, 05 Mar".
		if (eventDateOnlyRelative == null) {
			eventDateOnlyRelative = isToday() || isTomorrow() ? getDayRelative(ctx) : formatFullEventDate();
		}
		return eventDateOnlyRelative;
	}

	public
	@NonNull
	String getEventTime(Context context) {
		// Also cached after the first call; all-day events give an empty string.
		if (eventTime == null) {
			eventTime = isAllDay() ? "" : formatTime(context);
		}
		return eventTime;
	}

	@NonNull
	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + resourceUri;
	}
}
