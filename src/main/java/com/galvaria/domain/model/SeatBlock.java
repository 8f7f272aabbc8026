/*
 * Holds the seats, section, event URI and ticket price of one offer, together with flags for
 * leaving a single seat, restricted view and an optional initial price. Values are gathered in the
 * nested Builder: its constructor sets the four required values and the defaults, each setter
 * returns the builder for chaining, and build copies every field into a new SeatBlock. The block
 * has only getters, but the seat list is the same reference the builder received, so later changes
 * to that list show through getSeats.
 */
package com.galvaria.domain.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.List;

/**
 * SeatBlock is a set of seats in a single section offered for a single event price per ticket.
 * This object is immutable.
 *
 * <p>To define a new object create a {@link SeatBlock.Builder} instance.
 */
public class SeatBlock implements Serializable {

    @NonNull
    private final SeatSection seatSection;

    @NonNull
    private final List<Seat> seats;

    /**
     * This is a boxed Double; the primitive price passed to Builder.with is autoboxed into it.
     */
    @NonNull
    private final Double pricePerTicket;

    private final boolean leavingSingleSeatAllowed;

    private final boolean viewRestricted;

    /**
     * This is null unless Builder.initialPrice was called. Nothing ties it to initialPriceVisible,
     * so a block may be marked visible with no price.
     */
    @Nullable
    private final Double initialPrice;

    private final boolean initialPriceVisible;

    @NonNull
    private final String eventUri;

    private SeatBlock(Builder builder) {
        this.eventUri = builder.eventUri;
        // The list reference is shared, not copied, so calling build twice gives two blocks over
        // the same list.
        this.seats = builder.seats;
        this.pricePerTicket = builder.pricePerTicket;
        this.seatSection = builder.seatSection;
        this.leavingSingleSeatAllowed = builder.leavingSingleSeatAllowed;
        this.viewRestricted = builder.viewRestricted;
        this.initialPrice = builder.initialPrice;
        this.initialPriceVisible = builder.initialPriceVisible;
    }

    @NonNull
    public SeatSection getSeatSection() {
        return seatSection;
    }

    @NonNull
    public List<Seat> getSeats() {
        return seats;
    }

    @NonNull
    public Double getPricePerTicket() {
        return pricePerTicket;
    }

    public boolean isLeavingSingleSeatAllowed() {
        return leavingSingleSeatAllowed;
    }

    public boolean isViewRestricted() {
        return viewRestricted;
    }

    @Nullable
    public Double getInitialPrice() {
        return initialPrice;
    }

    public boolean isInitialPriceVisible() {
        return initialPriceVisible;
    }

    @NonNull
    public String getEventUri() {
        return eventUri;
    }

    /**
     * Use this class to specify parameters of a SeatBlock object that you are defining.
     * This pattern is also known as Fluent Builder.
     */
    public static class Builder {

        //default values
        public static final boolean LEAVING_SINGLE_SEAT_ALLOWED_BY_DEFAULT = true;
        public static final boolean VIEW_NOT_RESTRICTED_BY_DEFAULT = false;
        public static final boolean INITIAL_PRICE_NOT_VISIBLE_BY_DEFAULT = false;
        /**
         * With this null default, getInitialPrice returns null when no initial price was set.
         */
        public static final Double INITIAL_PRICE_NOT_AVAILABLE_BY_DEFAULT = null;
        // required parameters
        @NonNull
        public final String eventUri;
        @NonNull
        private final List<Seat> seats;
        @NonNull
        private final SeatSection seatSection;
        @NonNull
        private final Double pricePerTicket;
        // optional parameters
        private boolean viewRestricted;
        private boolean leavingSingleSeatAllowed;
        private boolean initialPriceVisible;
        @Nullable
        private Double initialPrice;

        public Builder(
                @NonNull final String eventUri,
                @NonNull final Double pricePerTicket,
                @NonNull final List<Seat> seats,
                @NonNull final SeatSection seatSection) {
            this.eventUri = eventUri;
            this.pricePerTicket = pricePerTicket;
            this.seats = seats;
            this.seatSection = seatSection;
            // Without any setter call, a block allows leaving a single seat, has an unrestricted
            // view, and has no initial price, which is also hidden.
            this.leavingSingleSeatAllowed = LEAVING_SINGLE_SEAT_ALLOWED_BY_DEFAULT;
            this.viewRestricted = VIEW_NOT_RESTRICTED_BY_DEFAULT;
            this.initialPriceVisible = INITIAL_PRICE_NOT_VISIBLE_BY_DEFAULT;
            this.initialPrice = INITIAL_PRICE_NOT_AVAILABLE_BY_DEFAULT;
        }

        /**
         * Shorthand for the constructor that takes a primitive price, so the price cannot be null
         * on this path.
         */
        public static Builder with(
                @NonNull final String eventUri,
                final double pricePerTicket,
                @NonNull final List<Seat> seats,
                @NonNull final SeatSection seatSection
        ) {
            return new Builder(eventUri, pricePerTicket, seats, seatSection);
        }

        public Builder leavingSingleSeatAllowed(boolean leavingSingleSeatAllowed) {
            this.leavingSingleSeatAllowed = leavingSingleSeatAllowed;
            return this;
        }

        public Builder viewRestricted(boolean viewRestricted) {
            this.viewRestricted = viewRestricted;
            return this;
        }

        public Builder initialPriceVisible(boolean initialPriceVisible) {
            this.initialPriceVisible = initialPriceVisible;
            return this;
        }

        /**
         * Once a price is set it cannot be cleared on this builder; a new builder is needed.
         */
        public Builder initialPrice(@NonNull final Double initialPrice) {
            this.initialPrice = initialPrice;
            return this;
        }

        /**
         * Can be called more than once; each call reads the builder's current values.
         */
        public SeatBlock build() {
            return new SeatBlock(this);
        }
    }

}
