/*
 * Bundles a list of ApiSeat with one price, an initial price and whether to show it, a
 * restricted-view flag, an event URI and the SeatBlockRules that apply. Prices are primitive
 * doubles, so they read 0.0 when never set.
 */
package com.galvaria.proto.performance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ApiSeatBlock implements Serializable {

    @Expose
    private double price;
    @Expose
    @SerializedName("initial_price")
    private double initialPrice;
    /**
     * Read from JSON "event_uri". No constructor argument sets it, so an instance built with the
     * constructor returns null from getEvent.
     */
    @Expose
    @SerializedName("event_uri")
    private String event;

    @Expose
    @SerializedName("initial_price_visible")
    private boolean initialPriceVisible;

    @Expose
    private SeatBlockRules rules;

    @Expose
    private List<ApiSeat> seats;

    @Expose
    @SerializedName("restricted_view")
    private boolean hasRestrictedView;

    public ApiSeatBlock(double price, double initialPrice, boolean initialPriceVisible, boolean hasRestrictedView, SeatBlockRules rules, List<ApiSeat> seats) {
        this.price = price;
        this.initialPrice = initialPrice;
        this.initialPriceVisible = initialPriceVisible;
        this.rules = rules;
        this.seats = seats;
        this.hasRestrictedView = hasRestrictedView;
    }

    public double getPrice() {
        return price;
    }

    public double getInitialPrice() {
        return initialPrice;
    }

    public boolean isInitialPriceVisible() {
        return initialPriceVisible;
    }

    public SeatBlockRules getRules() {
        return rules;
    }

    /**
     * Returns a read-only view, not a copy. Later changes to the backing list show through it, and
     * a null seats list makes this call throw NullPointerException.
     */
    public List<ApiSeat> getSeats() {
        return Collections.unmodifiableList(seats);
    }

    public boolean hasRestrictedView() {
        return hasRestrictedView;
    }

    public String getEvent() {
        return event;
    }
}
