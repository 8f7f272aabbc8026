/*
 * Converts parsed responses by their runtime type: event groups, booking lists, single bookings,
 * feed lists and searches become app data objects, and any other object is returned unchanged.
 * Event-group and search conversion go through the shared CollectionConverter, so these results
 * are built the same way as collection lists. Booking conversion builds data for each ticket
 * group, formats every ticket price in its own currency and records the earliest ticket expiry.
 */
package com.galvaria.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;

import com.galvaria.data.BookingData;
import com.galvaria.data.BookingType;
import com.galvaria.data.BookingsData;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.Feed;
import com.galvaria.data.FeedList;
import com.galvaria.data.FeedType;
import com.galvaria.data.SearchData;
import com.galvaria.data.TicketGroupData;
import com.galvaria.proto.Booking;
import com.galvaria.proto.Bookings;
import com.galvaria.proto.Event;
import com.galvaria.proto.EventGroup;
import com.galvaria.proto.EventGroupList;
import com.galvaria.proto.ProtoFeed;
import com.galvaria.proto.ProtoFeedList;
import com.galvaria.proto.Search;
import com.galvaria.proto.Ticket;
import com.galvaria.proto.TicketGroup;
import com.galvaria.ui.UiUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;

public class DefaultDataConverter implements EndPointProvider.ProtoDataConverter {
    private Context ctx;

    private CollectionConverter collectionConverter;

    public DefaultDataConverter(Context ctx, CollectionConverter collectionConverter) {
        this.ctx = ctx;
        this.collectionConverter = collectionConverter;
    }

    @Override
    public Object processData(EndPointProvider provider, Object resp) {
        Object o;

        if (resp instanceof EventGroup) {
            EventGroup eventGroup = (EventGroup) resp;
            // A standalone event group is built with a null dealList.
            o = collectionConverter.createDealGroupDataFromEventGroup(eventGroup, false, null);
        }
        else if (resp instanceof Bookings) {
            o = processBookingsData((Bookings) resp);
        }
        else if (resp instanceof Booking) {
            // A single booking is wrapped in a Bookings so it follows the list path, and the
            // result is its only entry.
            Bookings bookings = new Bookings();
            bookings.getObjects().add((Booking)resp);
            BookingsData bookingsData = processBookingsData(bookings);
            o = bookingsData.bookingList.get(0);
        }
        else if (resp instanceof ProtoFeedList) {
            o = processFeedList((ProtoFeedList) resp);
        }
        else if (resp instanceof Search) {
            o = processSearch((Search) resp);
        }
        else {
            o = resp;
        }

        return o;
    }

    private BookingsData processBookingsData(Bookings bookings) {
        BookingData bookingData;
        BookingsData res = new BookingsData();
        // One currency formatter for the default locale is reused, with its currency switched for
        // each ticket.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

        List<Booking> bookingList = bookings.getObjects();
        for (int i = 0; i < bookingList.size(); i++) {
            bookingData = new BookingData();
            Booking booking = bookingList.get(i);
            EventGroup eventGroup = booking.getEventGroup();
            bookingData.eventGroupData = collectionConverter.createDealGroupDataFromEventGroup(eventGroup, false, null);
            // A booking counts as past exactly when it has an archived time.
            bookingData.setPast(booking.getArchivedTime() != null);
            bookingData.setArchivedStatusChangeable(booking.isArchivedStatusChangeable());

            bookingData.redeemInstructions = booking.getRedeemInstructions();
            bookingData.peopleCount = booking.getTicketCount();

            bookingData.setBookingType(processBookingType(eventGroup.getPurchaseType()));

            List<TicketGroup> ticketGroups = booking.getTicketGroups();

            bookingData.ticketGroupList = new TicketGroupData[ticketGroups.size()];

            // Holds the earliest ticket expiry across all ticket groups of this booking.
            Long apiExpiryTimeSeconds = null;

            // For each Event (ie. Date time block)
            for (int j = 0; j < ticketGroups.size(); j++) {
                TicketGroup ticketGroup = ticketGroups.get(j);
                Event ticketGroupEvent = ticketGroup.getEvent();

                TicketGroupData ticketGroupData = new TicketGroupData();

                ticketGroupData.bookedDeal = CollectionConverter.createEventDataFromEventGroup(eventGroup, ticketGroupEvent);

                ticketGroupData.ticketList = ticketGroup.getTickets().toArray(new Ticket[ticketGroup.getTickets().size()]);

                bookingData.eventGroupData = collectionConverter.createDealGroupDataFromEventGroup(eventGroup,
                        false, null);

                bookingData.resourceUri = booking.getResourceUri();

                bookingData.redeemInstructions = booking.getRedeemInstructions();

                bookingData.previousFeedback = (Map) booking.getFeedback();

                bookingData.setupTime(booking.getStartTime(), eventGroup);

                bookingData.requiresFeedback = booking.isRequireFeedback();

                // For each individual Ticket of purchase
                for (Ticket ticket : ticketGroupData.ticketList) {
                    // The first ticket always sets the value, even when its own expiry is null.
                    // After that, only a smaller non-null expiry replaces it. Expiries null, 500
                    // and 300 give null, then 500, then 300.
                    if (apiExpiryTimeSeconds == null ||
                            (ticket.getExpiryTimeSeconds() != null && ticket.getExpiryTimeSeconds() < apiExpiryTimeSeconds)) {
                        apiExpiryTimeSeconds = ticket.getExpiryTimeSeconds();
                    }

                    String currencyCode = ticket.getCurrencyCode();
                    // A ticket without its own currency uses the group currency.
                    if (currencyCode == null) {
                        currencyCode = eventGroup.getCurrencyCode();
                    }
                    // Currency.getInstance throws on a code it does not recognise, which ends the
                    // whole conversion.
                    currencyFormat.setCurrency(Currency.getInstance(currencyCode));
                    String priceStr = UiUtil.getPriceAsString(ticket.getPrice(), ctx, currencyFormat);
                    ticket.setPriceStr(priceStr);
                }

                bookingData.ticketGroupList[j] = ticketGroupData;
            }

            // The expiry is turned into a local date-time in the device zone. If no expiry was
            // found, it stays null.
            bookingData.setExpirationDateTime(processDateTime(apiExpiryTimeSeconds, ZoneId.systemDefault()));

            res.bookingList.add(bookingData);
        }

        // Only the first booking is considered. It is the current booking unless it is past, and
        // later bookings are not examined.
        bookingData = res.bookingList.isEmpty() ? null : res.bookingList.get(0);
        res.currentBooking = bookingData == null || bookingData.isPast() ? null : bookingData;

        return res;
    }

    @Nullable
    private LocalDateTime processDateTime(@Nullable Long timeSeconds, ZoneId zoneId) {
         // Seconds are scaled to milliseconds, so 1500 gives 1,500,000 ms from the epoch.
         return timeSeconds == null ? null : LocalDateTime.ofInstant(Instant.ofEpochMilli(timeSeconds * 1000L), zoneId);
    }

    @NonNull
    private BookingType processBookingType(String purchaseType) {
        // Only the exact string "voucher" gives VOUCHER. Null or any other value gives OTHER.
        return "voucher".equals(purchaseType) ? BookingType.VOUCHER : BookingType.OTHER;
    }

    private FeedList processFeedList(ProtoFeedList feedList) {
        Feed feed;
        FeedList res = new FeedList();

        // The builder is shared with the Formatter, which appends to it, so it is cleared before
        // each entry is formatted.
        StringBuilder dateBuilder = new StringBuilder(50);
        Formatter timeFormatter = new Formatter(dateBuilder, Locale.getDefault());

        for (ProtoFeed protoFeed : feedList.getObjects()) {
            feed = new Feed();
            feed.text = protoFeed.getText();
            feed.appUrl = protoFeed.getAppUrl();

            // Feed times arrive in seconds and are stored as milliseconds.
            feed.time = protoFeed.getTime() * 1000L;
            feed.type = FeedType.getByName(protoFeed.getType());

            dateBuilder.setLength(0);
            feed.timeStr = DateUtils.formatDateRange(ctx, timeFormatter, feed.time, feed.time,
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH).toString();

            // Entries of unknown type are still formatted but then dropped.
            if (feed.type != FeedType.UNKNOWN)
                res.feedList.add(feed);
        }

        return res;
    }

    /**
     * Copies the search fields into an EventGroupList so that CollectionConverter.processData
     * builds the items. That method never reads its provider argument, so null is passed. Title
     * and resource uri are not copied.
     */
    private SearchData processSearch(Search search) {
        SearchData result = new SearchData();

        result.filters = search.getFilters();
        result.nextPage = search.getNextPage();
        result.suggestions = search.getSuggestions();

        EventGroupList events = new EventGroupList();
        events.setFilters(search.getFilters());
        events.setNextPage(search.getNextPage());
        events.setItems(search.getItems());
        events.setSorting(search.getSorting());
        events.setPreselectedDates(search.getPreselectedDates());

        result.items = (CollectionListData) collectionConverter.processData(null, events);

        return result;
    }
}
