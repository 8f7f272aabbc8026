/*
 * Ticket sharing states. str is the text compared with a ticket's sharing status, as BookingData
 * does for CLAIMABLE.
 */
package com.galvaria.data;

public enum TicketShareStatus {
	UNSHAREABLE("unshareable"), SHAREABLE("shareable"), SHARE_REQUESTED("share_requested"), SHARED("shared"),
	CLAIMABLE("claimable"), CLAIMED("claimed"), UNCLAIMABLE("unclaimable");

	public final String str;

	TicketShareStatus(String str) {
		this.str = str;
	}
}
