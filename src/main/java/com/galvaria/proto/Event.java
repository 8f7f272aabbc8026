/*
 * Holds one event within an event group: start time, prices, available tickets, seat description,
 * a sellable item id and an expiry time. Apart from its all-field constructor, marked
 * VisibleForTesting, the class has only getters.
 */
package com.galvaria.proto;

import android.support.annotation.VisibleForTesting;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Event extends ProtoObject {
    @SerializedName("resource_uri")
    @Expose
    private String resourceUri;
    /**
     * Read from initial_price_visible. initialPrice is stored and returned whatever this flag
     * holds; nothing in this class ties the two.
     */
    @SerializedName("initial_price_visible")
    @Expose
    private boolean initialPriceVisible;
    /**
     * Held as an int, while expiryTimeSeconds is held as a long.
     */
    @SerializedName("start_time")
    @Expose
    private int startTime;
    @SerializedName("discount_price")
    @Expose
    private double discountPrice;
    @SerializedName("available_tickets")
    @Expose
    private int availableTickets;
    @SerializedName("initial_price")
    @Expose
    private double initialPrice;
    @SerializedName("seat_description")
    @Expose
    private String seatDescription;
    @SerializedName("sellable_item_id")
    @Expose
    private int sellableItemId;
    /**
     * Read from expiry_time as a long; a missing key reads as zero.
     */
    @SerializedName("expiry_time")
    private long expiryTimeSeconds;

    /**
     * Sets each field directly from its argument. The argument order differs from the field order:
     * seatDescription comes third, before startTime, so callers must match this signature and not
     * the declarations.
     */
    public
    @VisibleForTesting
    Event(String resourceUri,
          boolean initialPriceVisible,
          String seatDescription,
          int startTime,
          double discountPrice,
          int availableTickets,
          double initialPrice,
          int sellableItemId,
          long expiryTimeSeconds) {
        this.resourceUri = resourceUri;
        this.initialPriceVisible = initialPriceVisible;
        this.seatDescription = seatDescription;
        this.startTime = startTime;
        this.discountPrice = discountPrice;
        this.availableTickets = availableTickets;
        this.initialPrice = initialPrice;
        this.sellableItemId = sellableItemId;
        this.expiryTimeSeconds = expiryTimeSeconds;
    }

    /**
     * @return The resourceUri
     */
    public String getResourceUri() {
        return resourceUri;
    }

    /**
     * @return The initialPriceVisible
     */
    public boolean isInitialPriceVisible() {
        return initialPriceVisible;
    }

    public String getSeatDescription() {
        return seatDescription;
    }

    /**
     * @return The startTime
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * @return The discountPrice
     */
    public double getDiscountPrice() {
        return discountPrice;
    }

    /**
     * @return The availableTickets
     */
    public int getAvailableTickets() {
        return availableTickets;
    }

    /**
     * @return The initialPrice
     */
    public double getInitialPrice() {
        return initialPrice;
    }

    public long getExpiryTimeSeconds() {
        return expiryTimeSeconds;
    }

    public int getSellableItemId() { return sellableItemId; }
}
