/*
 * Serializable holder for a booking: the event source, the title, the chosen booking options with
 * an Integer for each, and optionally the selected seats and seat block. Outside this package,
 * instances come only from BookingPojoBuilder. Its with-methods set the common fields, and its two
 * terminal calls decide whether seats are included. The list and map are stored by reference, so
 * mutating them later also changes the pojo.
 */
package com.galvaria.ui.eventbooking;

import android.support.annotation.Nullable;

import com.galvaria.domain.model.SeatBlock;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.seatmaps.EventBookingOption;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BookingPojo implements Serializable {

    private final EventSource eventSource;
    private final String eventTitle;
    @Nullable private final List<ApiSeat> seats;
    private final Map<EventBookingOption, Integer> eventBookingOptions;
    @Nullable private final SeatBlock seatBlock;


    /**
     * The constructor is package-private, so code outside com.galvaria.ui.eventbooking must go
     * through newBuilder().
     */
    BookingPojo(EventSource eventSource, String eventTitle,
            Map<EventBookingOption, Integer> eventBookingOptions,
            @Nullable List<ApiSeat> seats, @Nullable SeatBlock seatBlock) {
        this.eventSource = eventSource;
        this.eventTitle = eventTitle;
        this.eventBookingOptions = eventBookingOptions;
        this.seats = seats;
        this.seatBlock = seatBlock;
    }

    public EventSource getEventSource() {
        return eventSource;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    @Nullable
    public List<ApiSeat> getSeats() {
        return seats;
    }

    public Map<EventBookingOption, Integer> getEventBookingOptions() {
        return eventBookingOptions;
    }

    public static BookingPojoBuilder newBuilder() {
        return new BookingPojoBuilder();
    }

    @Nullable
    public SeatBlock getSeatBlock() {
        return seatBlock;
    }

    /**
     * Fluent builder. Unset fields stay null and pass to the pojo unchecked. A builder keeps its
     * values between builds, so building twice reuses the earlier fields unless they are replaced.
     */
    public static class BookingPojoBuilder {
        private EventSource eventSource;
        private String eventTitle;
        private List<ApiSeat> seats;
        private Map<EventBookingOption, Integer> eventBookingOptions;
        private SeatBlock seatBlock;

        public BookingPojoBuilder withEventSource(EventSource eventSource) {
            this.eventSource = eventSource;
            return this;
        }

        public BookingPojoBuilder withEventTitle(String eventTitle) {
            this.eventTitle = eventTitle;
            return this;
        }

        public BookingPojoBuilder withEventBookingOptions(
                Map<EventBookingOption, Integer> eventBookingOptions) {
            this.eventBookingOptions = eventBookingOptions;
            return this;
        }

        /**
         * Stores the seats and seat block on the builder before building, so both carry over to
         * any later build from the same builder. Either value may be null, because the pojo marks
         * both as nullable.
         */
        public BookingPojo buildWithSeatsAndSeatBlock(List<ApiSeat> seats, SeatBlock seatBlock) {
            this.seats = seats;
            this.seatBlock = seatBlock;

            return build();
        }

        /**
         * Builds without touching seats or seat block. Both are null unless an earlier
         * buildWithSeatsAndSeatBlock on the same builder set them.
         */
        public BookingPojo buildForDeals() {
            return build();
        }

        private BookingPojo build() {
            return new BookingPojo(eventSource, eventTitle, eventBookingOptions, seats, seatBlock);
        }
    }
}
