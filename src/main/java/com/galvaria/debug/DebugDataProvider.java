/*
 * Fakes server responses for two booking endpoints so booking screens can run without a backend.
 * fakeRequest builds dummy BookingData or BookingsData with the static factory helpers, then hands
 * it to the waiting EndPointProvider through the application's UI handler after a delay, calling
 * setData before onCommsResponse. A faked purchase goes through only when the booked event URI is
 * found in event groups already loaded by the home provider or a cached collection provider,
 * searched by the two findEventGroup overloads.
 */
package com.galvaria.debug;

import android.content.Context;
import android.widget.Toast;

import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.DirectCollectionProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.EndPointRequest;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.data.TicketGroupData;
import com.galvaria.proto.BookingPost;
import com.galvaria.proto.Profile;
import com.galvaria.proto.Ticket;
import com.galvaria.proto.TicketGroupPost;

import java.util.HashMap;

import org.threeten.bp.ZonedDateTime;

public class DebugDataProvider {

    /**
     * Used only to show the toast when a purchase is faked.
     */
    private Context ctx;
    /**
     * Source of the home provider and the provider cache searched when resolving a booked event
     * URI.
     */
    private ApiProvider apiProvider;

    public DebugDataProvider(Context ctx, ApiProvider apiProvider) {
        this.ctx = ctx;
        this.apiProvider = apiProvider;
    }

    /**
     * Builds a booking with exactly one ticket group holding one ticket whose sharing profile is
     * named Test, and a people count of 1. A null booked event falls back to the group's first
     * event, so eventList must have at least one entry.
     */
    private static BookingData createSingleDummyBooking(EventGroupData eventGroupData, EventData bookedEventData) {
        if (bookedEventData == null) {
            bookedEventData = eventGroupData.eventList[0];
        }
        BookingData res = new BookingData();
        res.eventGroupData = eventGroupData;
        res.ticketGroupList = new TicketGroupData[1];
        res.resourceUri = "/api/app/booking/123/";
        res.ticketGroupList[0] = new TicketGroupData();
        res.redeemInstructions = "Congratulations! Some redeem intructions on how to get there...";
        res.ticketGroupList[0].bookedDeal = bookedEventData;
        res.ticketGroupList[0].ticketList = new Ticket[1];
        res.ticketGroupList[0].ticketList[0] = new Ticket();
        res.peopleCount = 1;
        Profile ticketHolder = new Profile();
        ticketHolder.setName("Test");
        res.ticketGroupList[0].ticketList[0].setSharingProfile(ticketHolder);
        return res;
    }

    /**
     * Builds an event group with a single event carrying the given number of available tickets,
     * plus a fresh description and empty image array so callers can set names on desc directly.
     */
    private static EventGroupData createDummyEventGroup(int numTickets) {
        EventGroupData dealGroup = new EventGroupData(null);
        dealGroup.resourceUri = "/api/app/deal/123/";
        dealGroup.desc = new EventGroupDescData();
        dealGroup.desc.imgUrls = new String[0];

        EventData deal = new EventData();
        dealGroup.eventList = new EventData[1];
        dealGroup.eventList[0] = deal;
        dealGroup.eventList[0].availableTickets = numTickets;
        return dealGroup;
    }

    /**
     * Returns false for every endpoint.
     */
    public boolean shouldFakeRequest(EndPointRequest endPoint) {
        return false;
    }

    /**
     * Only BOOKING_POST and BOOKINGS are handled; any other endpoint leaves the provider
     * untouched. Results arrive from a Runnable posted to the UI handler, so setData and
     * onCommsResponse run later on that handler, not within this call.
     */
    public void fakeRequest(EndPointRequest endPoint, final EndPointProvider provider, Object reqData) {
        if (endPoint == EndPointList.BOOKING_POST) {
            BookingPost bookingPost = (BookingPost) reqData;
            // Only the first ticket group's event URI picks the booked event; the cast and get(0)
            // assume reqData is a BookingPost with at least one ticket group.
            TicketGroupPost ticketGroup = bookingPost.getTicketGroups().get(0);
            final String dealId = ticketGroup.getEventUri();
            final EventGroupData dealGroup = findEventGroup(dealId);
            Toast.makeText(ctx, dealGroup == null ? "Faking purchase FAILED!! Is event on home collection?" : "Faking purchase!!", Toast.LENGTH_SHORT).show();
            // With no matching group, loading is cancelled and no data is delivered.
            if (dealGroup == null) {
                provider.cancelLoading();
            } else {
                EventData bookedDeal = null;
                // findEventGroup only returns a group containing an event with this URI, so a
                // match is expected; the loop has no break, so a later event with the same URI
                // would win.
                for (int i = 0; i < dealGroup.eventList.length; i++) {
                    if (dealId.equals(dealGroup.eventList[i].resourceUri)) {
                        bookedDeal = dealGroup.eventList[i];
                    }
                }
                final BookingData booking = createSingleDummyBooking(dealGroup, bookedDeal);
                // Replaces the default count of 1 with the posted ticket count, e.g. a post for 3
                // tickets gives peopleCount 3.
                booking.peopleCount = ticketGroup.getTicketCount();
                // Delivered after 3000 ms, with setData running before onCommsResponse.
                YPlanApplication.getInstance().getUiHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        provider.setData(booking, false);
                        provider.onCommsResponse();
                    }
                }, 3000);
            }
        } else if (endPoint == EndPointList.BOOKINGS) {
            // Builds four bookings in list order: an upcoming one that is also the current
            // booking, one that started an hour ago, and two flagged past, the last carrying
            // previous feedback.
            final BookingsData tickets = new BookingsData();
            EventGroupData ed = createDummyEventGroup(12);
            ed.eventList[0].setEventStartTime(ZonedDateTime.now().plusHours(1));
            ed.desc.eventName = "Soon event";
            ed.eventList[0].price = 1.0;
            ed.eventList[0].priceOriginal = 2.0;
            BookingData d = createSingleDummyBooking(ed, null);
            tickets.bookingList.add(d);
            // Only this first booking becomes currentBooking.
            tickets.currentBooking = d;

            ed = createDummyEventGroup(12);
            ed.eventList[0].setEventStartTime(ZonedDateTime.now().minusHours(1));
            ed.desc.eventName = "Current event";
            ed.eventList[0].price = 1.0;
            ed.eventList[0].priceOriginal = 2.0;
            d = createSingleDummyBooking(ed, null);
            tickets.bookingList.add(d);

            // Built with zero available tickets, unlike the other three with 12; setPast below,
            // not the start time, marks this booking past.
            ed = createDummyEventGroup(0);
            ed.eventList[0].setEventStartTime(ZonedDateTime.now().plusHours(12));
            ed.desc.eventName = "Past event";
            ed.desc.venueName = "Somewhere nice";
            ed.eventList[0].price = 1.0;
            ed.eventList[0].priceOriginal = 2.0;
            d = createSingleDummyBooking(ed, null);
            d.setPast(true);
            tickets.bookingList.add(d);

            ed = createDummyEventGroup(12);
            ed.eventList[0].setEventStartTime(ZonedDateTime.now().minusHours(1));
            ed.desc.eventName = "Past event, rated";
            ed.eventList[0].price = 1.0;
            ed.eventList[0].priceOriginal = 2.0;
            d = createSingleDummyBooking(ed, null);
            d.setPast(true);
            // A non-null feedback map with a comment entry sets this rated past booking apart from
            // the unrated one above.
            d.previousFeedback = new HashMap<>();
            d.previousFeedback.put("comment", "Test");
            tickets.bookingList.add(d);

            // Delivered after 1000 ms, sooner than the 3000 ms purchase path.
            YPlanApplication.getInstance().getUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    provider.setData(tickets, false);
                    provider.onCommsResponse();
                }
            }, 1000);
        }
    }

    /**
     * Searches the home provider first; only when that yields nothing does it walk the cached
     * providers, checking just those whose endpoint is a collection endpoint and returning the
     * first group found. Returns null when no provider holds a matching event.
     */
    private EventGroupData findEventGroup(String eventId) {
        EventGroupData res = findEventGroup(eventId, apiProvider.getHomeProvider());
        if (res == null) {
            for (EndPointProvider provider : apiProvider.getProviderCacheSnapshot()) {
                if (apiProvider.isCollectionEndPoint(provider.getEndPoint())) {
                    // The cast assumes every provider with a collection endpoint is a
                    // DirectCollectionProvider.
                    res = findEventGroup(eventId, (DirectCollectionProvider) provider);
                    if (res != null) return res;
                }
            }
        }
        return res;
    }

    /**
     * Scans the collection items in order and returns the group of the first event whose
     * resourceUri equals eventId, or null if none does. An item's own eventGroup is checked in
     * preference to its carousel, which is looked at only when eventGroup is null. The provider
     * must already hold CollectionListData, since getData is cast and iterated directly.
     */
    private EventGroupData findEventGroup(String eventId, DirectCollectionProvider collectionProvider) {
        CollectionListData collection = (CollectionListData) collectionProvider.getData();
        for (CollectionItemData collectionItem : collection.items) {
            EventGroupData eventGroup;
            if (collectionItem.eventGroup != null) {
                eventGroup = collectionItem.eventGroup;
                for (EventData eventData : eventGroup.eventList) {
                    if (eventId.equals(eventData.resourceUri)) {
                        return eventGroup;
                    }
                }
            } else if (collectionItem.carousel != null) {
                for (EventGroupData eventGroupCarouselItem : collectionItem.carousel.items) {
                    eventGroup = eventGroupCarouselItem;
                    for (EventData eventData : eventGroup.eventList) {
                        if (eventId.equals(eventData.resourceUri)) {
                            return eventGroup;
                        }
                    }
                }
            }
        }
        return null;
    }
}
