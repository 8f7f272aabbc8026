/*
 * Converts a parsed EventGroupList response into CollectionListData, making one CollectionItemData
 * for each list item whose kind is recognised. Event groups, both at top level and inside
 * carousels, go through createDealGroupDataFromEventGroup, which builds the description and then
 * fills date and event fields from either the individual events or the performances. The same
 * dealList is handed to every EventGroupData built during one processData call. The Context
 * supplies localized strings, and the CommsProcessor supplies the server prefix for relative image
 * urls.
 */
package com.galvaria.api;

import android.content.Context;
import android.text.TextUtils;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.comms.CommsProcessor;
import com.galvaria.data.CarouselData;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.data.api.model.mapper.ApiSellableItemConverter;
import com.galvaria.proto.ApiSeatMap;
import com.galvaria.proto.CarouselList;
import com.galvaria.proto.Event;
import com.galvaria.proto.EventGroup;
import com.galvaria.proto.EventGroupList;
import com.galvaria.proto.Image;
import com.galvaria.proto.Item;
import com.galvaria.proto.Venue;
import com.galvaria.ui.ImageSizes;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;

/**
 * Besides serving collection endpoints, this converter is used by DefaultDataConverter to build
 * single event groups, bookings and search results.
 */
public class CollectionConverter implements EndPointProvider.ProtoDataConverter {
    private Context ctx;
    private CommsProcessor comms;

    public CollectionConverter(Context ctx, CommsProcessor comms) {
        this.ctx = ctx;
        this.comms = comms;
    }

    /**
     * Copies the price, visibility, seat and ticket-count fields of one event. The start time is
     * handed to EventData.setupTime together with its group. The method is static so that booking
     * conversion can build the event of each ticket group without going through collection
     * processing.
     */
    public static EventData createEventDataFromEventGroup(EventGroup eventGroup, Event event) {
        EventData eventData = new EventData();

        eventData.resourceUri = event.getResourceUri();
        eventData.priceOriginal = event.getInitialPrice();
        eventData.price = event.getDiscountPrice();
        eventData.isInitialPriceVisible = event.isInitialPriceVisible();
        eventData.seatDescription = event.getSeatDescription();
        eventData.availableTickets = event.getAvailableTickets();

        eventData.setupTime(event.getStartTime(), eventGroup);

        return eventData;
    }

    /**
     * Fills a group that is sold as performances instead of listed events. No individual events
     * are kept, the group always counts as on sale, and the date range is the generic
     * multiple-dates text. The date map comes only from filter dates that pass the yyyy-MM-dd
     * shape check.
     */
    private void fillDealGroupDataFromPerformances(EventGroup eventGroup, EventGroupData evtData) {
        evtData.setHasPerformances(eventGroup.getPerformances() != null);
        // An empty array keeps eventList non-null for groups that list no individual events.
        evtData.eventList = new EventData[0];
        evtData.isOnSale = true;
        evtData.dateRange = ctx.getString(R.string.event_details_multiple_dates);
        evtData.dateToTimesToEventGroups =
                ApiSellableItemConverter.fromPerformances(copyFilterDatesFrom(
                        eventGroup.getFilterValues().getFilterDates()));
    }

    @Override
    public Object processData(EndPointProvider provider, Object resp) {
        // The response must be an EventGroupList, or the cast throws ClassCastException.
        EventGroupList protoCollectionList = (EventGroupList) resp;
        CollectionListData newCollectionList = new CollectionListData();

        // This one list is passed to every EventGroupData created below, carousel groups included.
        List<EventGroupData> dealList = new ArrayList<EventGroupData>();

        newCollectionList.resourceUri = protoCollectionList.getResourceUri();
        newCollectionList.title = protoCollectionList.getTitle();
        newCollectionList.filters = protoCollectionList.getFilters();
        newCollectionList.sorting = protoCollectionList.getSorting();
        // The colour stays null unless the first item is a text block.
        newCollectionList.colour = null;
        newCollectionList.preselectedDates = protoCollectionList.getPreselectedDates();
        newCollectionList.nextPage = protoCollectionList.getNextPage();

        // An index loop is needed because the text-block branch treats position 0 differently.
        for (int i = 0; i < protoCollectionList.getItems().size(); i++) {
            Item item = protoCollectionList.getItems().get(i);
            CollectionItemData collectionItem = new CollectionItemData();

            // The kinds are tested in this order, so an item with several parts set is read only
            // as the first non-null one.
            if (item.getEventGroup() != null) {
                // Top-level groups are not thumbnail sized, so their main image url asks for the
                // full width.
                collectionItem.eventGroup = createDealGroupDataFromEventGroup(item.getEventGroup(), false, dealList);
            }
            else if (item.getStickyTitle() != null) {
                collectionItem.stickyTitle = item.getStickyTitle();
            }
            else if (item.getCarousel() != null) {
                CarouselList carouselList = item.getCarousel();

                CarouselData carouselData = new CarouselData();

                carouselData.icon = carouselList.getIcon();
                carouselData.fullCollectionUrl = carouselList.getFullCollection();
                carouselData.title = carouselList.getTitle();

                // Carousel entries that are not event groups are dropped from the carousel.
                for (Item carouselItem : carouselList.getItems()) {
                    if (carouselItem.getEventGroup() != null) {
                        EventGroupData carouselDealGroup =
                                createDealGroupDataFromEventGroup(carouselItem.getEventGroup(),
                                        true,
                                        dealList);

                        carouselData.items.add(carouselDealGroup);
                    }
                }

                collectionItem.carousel = carouselData;
            }
            else if (item.getCollectionLink() != null) {
                collectionItem.collectionLink = item.getCollectionLink();
            }
            else if (item.getTextBlock() != null) {
                // If the first item is a text block with a colour but an empty headline and body,
                // the list takes the colour. The item is still appended, but with no field set.
                if (i == 0) {
                    newCollectionList.colour = item.getTextBlock().getColor();
                }

                // A leading text block without text only supplies the colour
                if (i != 0 ||
                        !TextUtils.isEmpty(item.getTextBlock().getBodyText()) ||
                        !TextUtils.isEmpty(item.getTextBlock().getHeadline())) {
                    collectionItem.textBlock = item.getTextBlock();
                }
            }
            else if (item.getUsecaseLink() != null) {
                collectionItem.useCaseLink = item.getUsecaseLink();
            }
            else {
                // Items of no recognised kind are skipped and not added to the list.
                continue;
            }

            newCollectionList.items.add(collectionItem);
        }

        return newCollectionList;
    }

    /**
     * Keeps only strings made of exactly four digits, a dash, two digits, a dash and two digits.
     * String.matches must fit the whole string, so a value with a time or any other text appended
     * is dropped. The result is a new list, and an empty input gives an empty list.
     */
    private List<String> copyFilterDatesFrom(List<String> parsedDates) {
        List<String> dates = new ArrayList<>();
        for (String parsedDate: parsedDates) {
            if (parsedDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
                dates.add(parsedDate);
            }
        }
        return dates;
    }

    /**
     * The method is synchronized on the converter instance. dealList may be null, which is what
     * DefaultDataConverter passes. The group must have at least one venue, because the first venue
     * is read without a size check.
     */
    public synchronized EventGroupData createDealGroupDataFromEventGroup(EventGroup eventGroup,
                                                                         boolean thumbnailSized,
                                                                         List<EventGroupData> dealList) {
        EventGroupData evtData = new EventGroupData(dealList);

        evtData.resourceUri = eventGroup.getResourceUri();
        evtData.desc = createDescDataFromEventGroup(eventGroup, thumbnailSized);
        // Only the first like uri is kept. An empty list gives null.
        evtData.likeUri = eventGroup.getDealLike().isEmpty() ? null : eventGroup.getDealLike().get(0);
        evtData.currencyCode = eventGroup.getCurrencyCode();

        // The time zone comes from the first venue only.
        evtData.timeZoneId = eventGroup.getVenues().get(0).getTimezone();
        evtData.priceRange = eventGroup.getPriceSummary();
        evtData.originalPriceSummary = eventGroup.getOriginalPriceSummary();

        evtData.filterDates = copyFilterDatesFrom(eventGroup.getFilterValues().getFilterDates());

        evtData.preventBasket = eventGroup.getPreventBasket();

        // Only this flag sets barcodeScrollable. Otherwise the field keeps whatever default
        // EventGroupData gives it.
        if (eventGroup.getFlags().contains("badge_amc_voucher")) {
            evtData.barcodeScrollable = true;
        }

        // Groups without performances are filled from their listed events. Groups with
        // performances take the generic multiple-dates path.
        if (!eventGroup.hasPerformances()) {
            fillDealGroupDataFromDeals(eventGroup, evtData);
        }
        else {
            fillDealGroupDataFromPerformances(eventGroup, evtData);
        }

        return evtData;
    }

    /**
     * Builds the display description from the first venue, the event type, the texts of the group
     * and its media list.
     */
    EventGroupDescData createDescDataFromEventGroup(EventGroup eventGroup, boolean thumbnailSized) {
        EventGroupDescData desc = new EventGroupDescData();

        Venue venue = eventGroup.getVenues().get(0);

        desc.eventType = eventGroup.getEventType().getTitle();
        desc.eventSlug = eventGroup.getEventType().getCategorySlug();
        desc.eventTypeColor = UiUtil.getSolidColor(eventGroup.getEventType().getBackgroundColor(), 0);
        desc.venueName = venue.getName();
        // Venue name and area are joined with ", ", for example a name and an area give the two
        // separated by one comma.
        desc.venueLocation = UiUtil.concatenate(", ",
                desc.venueName,
                venue.getArea());
        desc.venueAddress = UiUtil.concatenate(", ",
                venue.getAddress1(),
                venue.getAddress2(),
                venue.getArea(),
                venue.getCity(),
                venue.getPostalCode());

        desc.venueLatitude = venue.getLatitude();
        desc.venueLongitude = venue.getLongitude();
        // Both bounds are strict and the point (0, 0) is rejected. So latitude 51.5 with longitude
        // -0.1 counts as valid, while latitude 90 or both coordinates at 0 do not.
        desc.hasValidLocation = Math.abs(desc.venueLatitude) < 90 && Math.abs(desc.venueLongitude) < 180 &&
                (desc.venueLatitude != 0 || desc.venueLongitude != 0);

        desc.eventName = eventGroup.getName();
        desc.eventTagLine = eventGroup.getTagline();
        desc.eventDescription = eventGroup.getDescription();

        desc.websiteUrl = eventGroup.getWebsiteUrl();
        desc.sweetener = eventGroup.getSweetener();
        desc.feedback = eventGroup.getFeedback();
        desc.listOverlayText = eventGroup.getListOverlayText();
        desc.buyButtonCtaText = eventGroup.getCtaText();
        desc.buyButtonAction = eventGroup.getAction();
        desc.buyButtonActionLink = eventGroup.getActionLink();
        desc.confirmButtonCtaText = eventGroup.getConfirmText();

        ApiSeatMap apiSeatMap = eventGroup.getApiSeatMap();
        // Without a seat map, both seat-map fields are null.
        desc.seatMapUrl = apiSeatMap != null? apiSeatMap.getUrl() : null;
        desc.seatMapResourceUri = apiSeatMap != null? apiSeatMap.getResourceUri() : null;

        desc.quote = eventGroup.getQuote();
        desc.offerText = eventGroup.getOfferText();
        desc.quoteAuthor = eventGroup.getQuoteAuthor();

        List<Image> images = eventGroup.getMedia();

        // Throwable is caught so that an empty media list or a gradient that is missing or not hex
        // leaves the defaults in place. imgUrl is already set if only the gradient parse fails.
        try {
            desc.imgUrl = images.get(0).getUrl();
            // The gradient is parsed as hex and made fully opaque, so "336699" gives 0xFF336699.
            desc.imgGradient = 0xFF000000 | Integer.parseInt(images.get(0).getGradientColor(), 16);
        } catch (Throwable t) {
            // The fallback gradient is opaque black.
            desc.imgGradient = 0xFF000000;
        }

        // A null image url becomes "" here.
        desc.imgUrl = getValidUrl(desc.imgUrl, thumbnailSized);

        desc.imgUrls = new String[images.size()];
        desc.videoUrls = new String[images.size()];

        for (int i = 0; i < images.size(); i++) {
            Image img = images.get(i);
            // Gallery urls are always requested at full width, whatever thumbnailSized says.
            desc.imgUrls[i] = getValidUrl(img.getUrl(), false);
            desc.videoUrls[i] = img.getAltMediaUrl();
        }

        return desc;
    }

    /**
     * Builds one EventData per listed event, in the order the events arrive. The group is on sale
     * if any event has more than zero tickets, so an empty event list gives isOnSale false and an
     * empty date range.
     */
    private void fillDealGroupDataFromDeals(EventGroup eventGroup, EventGroupData evtData) {
        List<Event> dealInstances = eventGroup.getEvents();
        evtData.eventList = new EventData[dealInstances.size()];

        boolean dealOnSale = false;

        for (int i = 0; i < evtData.eventList.length; i++) {
            evtData.eventList[i] = createEventDataFromEventGroup(eventGroup, dealInstances.get(i));
            dealOnSale |= (evtData.eventList[i].availableTickets > 0);
        }

        evtData.isOnSale = dealOnSale;
        evtData.dateRange = getEventRangeString(evtData);
        evtData.dateToTimesToEventGroups = ApiSellableItemConverter.fromEvents(eventGroup, eventGroup.getSellableItemGroups(), eventGroup.getEvents());
    }

    /**
     * Dates are checked before times. Events on different days give the generic text even if their
     * times also differ. Events on the same day at different times give the first date and time
     * plus the other-times text. Otherwise the result is just the first event's date and time.
     */
    private String getEventRangeString(EventGroupData evtData) {
        if (evtData.eventList.length == 0) {
            return "";
        }

        if (isMultiDate(evtData.eventList)) {
            return ctx.getString(R.string.event_details_multiple_dates);
        }

        if (isMultiTime(evtData.eventList)) {
            return UiUtil.concatenate(", ",
                    evtData.eventList[0].getEventDateOnlyRelative(ctx),
                    evtData.eventList[0].getEventTime(ctx)) +
                    " + " + ctx.getString(R.string.event_details_other_times);
        }

        return UiUtil.concatenate(", ",
                evtData.eventList[0].getEventDateOnlyRelative(ctx),
                evtData.eventList[0].getEventTime(ctx));
    }

    /**
     * Compares the time of day of each start with the one before it and returns true at the first
     * difference. An empty array or a single event gives false.
     */
    private boolean isMultiTime(EventData[] dealList) {
        LocalTime timeLast;
        boolean multiTime = false;

        LocalTime previousTime = null;

        for (EventData eventData : dealList) {
            timeLast = eventData.getEventStartTime().toLocalTime();

            if (previousTime != null && !timeLast.equals(previousTime)) {
                multiTime = true;
                break;
            }

            previousTime = timeLast;
        }

        return multiTime;
    }

    /**
     * Same scan as isMultiTime, but on calendar dates. For example, two events at the same hour on
     * different days give true.
     */
    private boolean isMultiDate(EventData[] dealList) {
        LocalDate dateLast;
        boolean multiDate = false;

        LocalDate previousDate = null;

        for (EventData eventData : dealList) {
            dateLast = eventData.getEventStartTime().toLocalDate();

            if (previousDate != null && !dateLast.isEqual(previousDate)) {
                multiDate = true;
                break;
            }

            previousDate = dateLast;
        }

        return multiDate;
    }

    /**
     * Turns a null url into "". A url without "://" is prefixed with the comms server. A url with
     * no "?" gets a width query: for "/img/a.jpg" with thumbnail true, the result is server +
     * "/img/a.jpg?width=" + thumbImageDownloadWidth. Urls that already have a query are left as
     * they are.
     */
    private String getValidUrl(String url, boolean thumbnail) {
        if (url == null)
            url = "";
        else {
            if (!url.contains("://"))
                url = comms.getServer() + url;

            if (!url.contains("?")) {
                ImageSizes imageSizes = YPlanApplication.getInstance().getImageSizes();

                url += "?width=" + (thumbnail ? imageSizes.thumbImageDownloadWidth : imageSizes.maxImageWidth);
            }
        }

        return url;
    }
}
