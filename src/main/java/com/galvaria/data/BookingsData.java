/*
 * List of bookings, with one booking also held separately as the current one.
 */
package com.galvaria.data;

import java.util.ArrayList;
import java.util.List;

public class BookingsData {
	public BookingData currentBooking;
	public final List<BookingData> bookingList = new ArrayList<>();
}
