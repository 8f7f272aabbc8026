/*
 * Booking of an event, holding its ticket groups, event group, stored feedback and booking-state
 * flags on top of the shared start-time handling. Whether feedback is needed comes from the past
 * flag and the stored feedback. The claimable-ticket lookup scans the ticket groups once and
 * caches the outcome.
 */
package com.galvaria.data;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.proto.Ticket;

import java.io.Serializable;
import java.util.Map;

import org.threeten.bp.LocalDateTime;

public class BookingData extends BaseEventData implements Serializable {
	private static final long serialVersionUID = 1L;

	public TicketGroupData[] ticketGroupList;
	public EventGroupData eventGroupData;
	public Map<String, String> previousFeedback;
	public String resourceUri;
	public String redeemInstructions;
	public boolean isDeleteRequested;
	public boolean requiresFeedback;
	public int peopleCount;

	@Nullable
	private LocalDateTime expirationTime;
	private boolean past;
	private boolean archivedStatusChangeable;
	private BookingType bookingType;

	/**
	 * True only for past bookings whose feedback map is null or empty.
	 */
	public boolean needsFeedback() {
		return !hasFeedback() && isPast();
	}

	public boolean isPast() {
		return past;
	}

	public boolean hasFeedback() {
		return previousFeedback != null && !previousFeedback.isEmpty();
	}

	public
	@NonNull
	String getEventDateRelativeDay(Context ctx) {
		// Today or tomorrow gives the relative label; any other day, past days included, falls
		// back to the short "dd MMM" form, so getDayRelative is never reached with an offset it
		// rejects.
		return isToday() || isTomorrow() ? getDayRelative(ctx) : formatShortEventDate();
	}

	@NonNull
	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + resourceUri;
	}

	@Nullable
	private Boolean containsClaimableTicket;

	@Nullable
	private Ticket claimableTicket;

	/**
	 * Walks the ticket groups in order and stops at the first ticket whose sharing status equals
	 * "claimable", keeping that ticket for getClaimableTicket. ticketGroupList and each ticket
	 * list must be non-null. The result is cached, so tickets that change after the first call are
	 * not rescanned.
	 */
	public boolean containsClaimableTicket() {
		if (containsClaimableTicket == null) {
			for (TicketGroupData tg: ticketGroupList) {
				for (Ticket t: tg.ticketList) {
					if (TicketShareStatus.CLAIMABLE.str.equals(t.getSharingStatus())) {
						containsClaimableTicket = true;
						claimableTicket = t;
						return true;
					}
				}
			}
			containsClaimableTicket = false;
			return false;
		} else {
			return containsClaimableTicket;
		}
	}

	/** Call containsClaimableTicket first and check true result */
	@Deprecated
	public
	@NonNull
	Ticket getClaimableTicket() {
		return claimableTicket;
	}

	public boolean isVoucher() {
		// Any other type, including an unset null type, counts as not a voucher.
		return bookingType == BookingType.VOUCHER;
	}

	@Nullable
	public LocalDateTime getExpirationTime() {
		return expirationTime;
	}

	public void setBookingType(BookingType bookingType) {
		this.bookingType = bookingType;
	}

	public void setExpirationDateTime(@Nullable LocalDateTime expirationDateTime) {
		this.expirationTime = expirationDateTime;
	}

	public boolean isArchivedStatusChangeable() {
		return archivedStatusChangeable;
	}

	public void setArchivedStatusChangeable(boolean archivedStatusChangeable) {
		this.archivedStatusChangeable = archivedStatusChangeable;
	}

	public void setPast(boolean past) {
		this.past = past;
	}
}
