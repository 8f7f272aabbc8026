/*
 * Tickets booked under one deal, paired with that deal's event data.
 */
package com.galvaria.data;

import com.galvaria.proto.Ticket;

public class TicketGroupData {
	public EventData bookedDeal;
	public Ticket[] ticketList;
}
