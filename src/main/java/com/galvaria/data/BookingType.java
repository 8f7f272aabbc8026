/*
 * Booking categories; in the code shown, only VOUCHER is tested, by BookingData.isVoucher.
 */
package com.galvaria.data;

public enum BookingType {
	VOUCHER, OTHER;
}
