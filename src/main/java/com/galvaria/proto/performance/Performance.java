/*
 * Holds one dated performance as read from JSON: its start time, minimum price and an availability
 * string, plus optional inline availability data and optional availability text. The two nullable
 * fields return null when the JSON omits them or the constructor is given null.
 */
package com.galvaria.proto.performance;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.threeten.bp.LocalDateTime;

public class Performance implements Serializable {

	/**
	 * A relative path with fixed query options that ends in "page_start=", so a caller must append
	 * the page start value to complete the request.
	 */
	public static final String AVAILABILITY_URL = "performance/" +
			"?days_per_page=1&num_tickets=1&try_inline_availability=y&page_start=";

	@SerializedName("start_time")
	private LocalDateTime startTime;

	@SerializedName("min_price")
	private double minPrice;

	@SerializedName("availability")
	private String availability;

	@Nullable
	public ApiAvailabilityResponse getInlinedAvailability() {
		return inlinedAvailability;
	}

	@SerializedName("availability_inline")
	@Nullable
	private ApiAvailabilityResponse inlinedAvailability;

	@SerializedName("availability_info")
	@Nullable private String availabilityInfo;

	public LocalDateTime getStartTime() {
		return startTime;
	}

	/**
	 * Returns the raw string from JSON "availability" as it is; nothing here checks its form.
	 */
	public String getAvailabilityUrl() {
		return availability;
	}

	public double getMinPrice() {
		return minPrice;
	}

	@Nullable
	public String getAvailabilityInfo() {
		return availabilityInfo;
	}

	public Performance(LocalDateTime startTime, double minPrice, String availability, @Nullable ApiAvailabilityResponse inlinedAvailability, @Nullable String availabilityInfo) {
		this.startTime = startTime;
		this.minPrice = minPrice;
		this.availability = availability;
		this.inlinedAvailability = inlinedAvailability;
        this.availabilityInfo = availabilityInfo;
	}
}
