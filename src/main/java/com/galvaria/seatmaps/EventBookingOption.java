/*
 * Represents one bookable choice for an event: a start time, a price pair, a description and
 * ticket data. Instances are built by one of three factories rather than the private constructor.
 * fromPerformance turns a performance into an option in a given zone. fromSelectedTickets derives
 * an option for a chosen seat block that keeps the performance, event description and currency of
 * that option, while from builds an option from EventData with those three left null. Instances
 * are immutable, sort by start instant, then price, then description, and can be serialized.
 */
package com.galvaria.seatmaps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.proto.performance.Performance;

import java.io.Serializable;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

public class EventBookingOption implements Comparable<EventBookingOption>, Serializable {
    @NonNull
    private final ZonedDateTime startTime;
    private final double price;
    private final String optionDescription;
    private final double initialPrice;
    private final boolean isInitialPriceVisible;
    private final boolean isAllDay;
    private final int availableTickets;
    private final String eventResourceUri;
    @Nullable
    private final EventGroupDescData eventGroupDescData;
    @Nullable
    private final Performance performance;
    @Nullable
    private final String currencyCode;
    /**
     * Defaults used by the performance-based factories: a ticket count of 0, no resource URI, a
     * hidden initial price and not all day.
     */
    private static final int PERF_AVAILABLE_TIX_CALCULATED_LATER = 0;
    private static final String PERF_DEFAULT_EVENT_RESOURCE_URI = null;
    private static final boolean PERF_INITIAL_PRICE_NOT_VISIBLE = false;
    private static final boolean PERF_DEFAULT_IS_ALL_DAY = false;
    /**
     * The from factory passes these nulls because options built from EventData carry no event
     * description, performance or currency code.
     */
    private static final EventGroupDescData DEAL_DESC_DATA_NOT_USED = null;
    public static final Performance DEAL_PERFORMANCE_NOT_USED = null;
    private static final String DEAL_CURRENCY_CODE_NOT_USED = null;

    /**
     * Stores each argument as given; the start time and description must be non-null, since
     * compareTo dereferences both.
     */
    private EventBookingOption(@NonNull final ZonedDateTime startTime, @NonNull final String optionDescription,
                               final double price, final double initialPrice, final boolean isInitialPriceVisible,
                               final boolean isAllDay, final int availableTickets, @Nullable final String eventResourceUri,
                               @Nullable final EventGroupDescData eventGroupDescData,
                               @Nullable final Performance performance, @Nullable final String currencyCode) {
        this.startTime = startTime;
        this.optionDescription = optionDescription;
        this.price = price;
        this.initialPrice = initialPrice;
        this.isInitialPriceVisible = isInitialPriceVisible;
        this.isAllDay = isAllDay;
        this.availableTickets = availableTickets;
        this.eventResourceUri = eventResourceUri;
        this.eventGroupDescData = eventGroupDescData;
        this.performance = performance;
        this.currencyCode = currencyCode;
    }

    public static EventBookingOption fromPerformance(@NonNull final String description,
                                                     @NonNull final EventGroupDescData eventGroupDescData,
                                                     @NonNull final Performance performance,
                                                     @NonNull final String timeZoneId,
                                                     @NonNull final String currencyCode) {
        // The performance start is read as UTC and moved to the same instant in timeZoneId, so
        // 19:00 UTC in Europe/Paris in summer becomes 21:00+02:00; an unknown zone id makes
        // ZoneId.of throw.
        final ZonedDateTime zonedStartTime = performance.getStartTime().atZone(ZoneId.of("UTC"))
                .withZoneSameInstant(ZoneId.of(timeZoneId));
        // The minimum price fills both price and initial price, so the two are always equal for a
        // performance option.
        return new EventBookingOption(zonedStartTime, description, performance.getMinPrice(), performance.getMinPrice(),
                PERF_INITIAL_PRICE_NOT_VISIBLE, PERF_DEFAULT_IS_ALL_DAY, PERF_AVAILABLE_TIX_CALCULATED_LATER,
                PERF_DEFAULT_EVENT_RESOURCE_URI, eventGroupDescData, performance, currencyCode);
    }

    public static EventBookingOption fromSelectedTickets(@NonNull final EventBookingOption performanceBookingOption,
                                                         @NonNull final String optionDescription,
                                                         @NonNull final SeatBlock seatBlock) {
        // The start time is reused as is, since fromPerformance has already converted it to the
        // local zone.
        final ZonedDateTime zonedStartTime = performanceBookingOption.getStartTime();
        // The initial price falls back to the per-ticket price when the seat block has none, so
        // 25.0 per ticket with no initial price gives 25.0 for both; description aside, the event
        // data comes from the source option.
        return new EventBookingOption(zonedStartTime, optionDescription, seatBlock.getPricePerTicket(),
                seatBlock.getInitialPrice() != null ? seatBlock.getInitialPrice() : seatBlock.getPricePerTicket(),
                PERF_INITIAL_PRICE_NOT_VISIBLE, PERF_DEFAULT_IS_ALL_DAY, PERF_AVAILABLE_TIX_CALCULATED_LATER,
                PERF_DEFAULT_EVENT_RESOURCE_URI, performanceBookingOption.getEventDesc(),
                performanceBookingOption.getPerformance(), performanceBookingOption.getCurrencyCode());
    }

    public static EventBookingOption from(@NonNull EventData eventData) {
        // Every value except the three unused fields comes from eventData, including its own
        // ticket count, resource URI and initial-price visibility.
        return new EventBookingOption(eventData.getEventStartTime(), eventData.seatDescription, eventData.price,
                eventData.priceOriginal, eventData.isInitialPriceVisible, eventData.isAllDay(),
                eventData.availableTickets, eventData.resourceUri, DEAL_DESC_DATA_NOT_USED, DEAL_PERFORMANCE_NOT_USED,
                DEAL_CURRENCY_CODE_NOT_USED);
    }

    @NonNull
    public ZonedDateTime getStartTime() {
        return startTime;
    }

    public double getPrice() { return price; }

    public String getOptionDescription() {
        return optionDescription;
    }

    public double getInitialPrice() { return initialPrice;}

    public boolean isInitialPriceVisible() {return isInitialPriceVisible;}

    public boolean isAllDay() { return isAllDay; }

    @Override
    public int compareTo(@NonNull final EventBookingOption another) {
        // Orders by instant first: isEqual ignores the zone, so 20:00+01:00 and 19:00Z count as
        // equal and fall through to the price check.
        if (!startTime.isEqual(another.getStartTime())) return startTime.compareTo(another.getStartTime());
        // Ties on time put the cheaper option first, then fall back to description order; a result
        // of 0 means all three match, even if other fields differ.
        if (price != another.getPrice()) return Double.compare(price, another.getPrice());
        if (!optionDescription.equals(another.getOptionDescription())) return optionDescription
                .compareTo(another.getOptionDescription());
        return 0;
    }

    /**
     * Zero for options built from a performance or a seat block; only the from factory copies a
     * real count.
     */
    public int getAvailableTickets() {
        return availableTickets;
    }

    public String getEventResourceUri() {
        return eventResourceUri;
    }

    @Nullable
    public EventGroupDescData getEventDesc() {
        return eventGroupDescData;
    }

    @Nullable
    public Performance getPerformance() {
        return performance;
    }

    @Nullable
    public String getCurrencyCode() {
        return currencyCode;
    }
}
