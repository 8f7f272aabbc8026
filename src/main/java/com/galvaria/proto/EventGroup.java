/*
 * Holds an event group as read from JSON: descriptive text, call-to-action fields, pricing
 * summaries, events, venues, media, flags, performances, a seat map, filter values, sellable item
 * groups, feedback and a sweetener. @SerializedName maps the snake_case keys, and the other fields
 * match their JSON keys by name. Only getters are offered, so the object is read as the JSON left
 * it.
 */
package com.galvaria.proto;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.galvaria.proto.performance.PerformanceList;

import java.util.ArrayList;
import java.util.List;

public class EventGroup extends ProtoObject {
    private String name;
    private String tagline;
    private String description;
    private String quote;
    @SerializedName("quote_author")
    private String quoteAuthor;
    private String action;
    @SerializedName("currency_code")
    private String currencyCode;
    @SerializedName("cta_text")
    private String ctaText;
    @SerializedName("cta_color")
    private String ctaColor;
    @SerializedName("list_overlay_text")
    private String listOverlayText;

    @SerializedName("resource_uri")
    private String resourceUri;
    @SerializedName("action_link")
    private String actionLink;
    @SerializedName("confirm_text")
    private String confirmText;
    @SerializedName("offer_text")
    private String offerText;

    @SerializedName("event_type")
    private EventType eventType;
    @SerializedName("deal_like")
    private List<String> dealLike = new ArrayList<>();

    /**
     * Starts empty, like dealLike, venues, media and flags, so a missing key yields an empty list
     * rather than null.
     */
    @SerializedName("events")
    private List<Event> events = new ArrayList<>();
    private List<Venue> venues = new ArrayList<>();
    private List<Image> media = new ArrayList<>();
    private List<String> flags = new ArrayList<>();

    /**
     * Null when the JSON has no performances; hasPerformances tests exactly this.
     */
    private PerformanceList performances;

    /**
     * Read from the seatmap key into ApiSeatMap, which exposes the map's URL and resource URI.
     */
    @SerializedName("seatmap")
    private ApiSeatMap apiSeatMap;

    /**
     * Read from initial_price_summary and marked nullable; the getter passes null through.
     */
    @SerializedName("initial_price_summary")
    @Nullable private String originalPriceSummary;

    @SerializedName("website_url")
    private String websiteUrl;

    /**
     * Separate from originalPriceSummary, which comes from initial_price_summary.
     */
    @SerializedName ("price_summary")
    private String priceSummary;

    /**
     * Read from filter_values; FilterValues holds the list of filter dates.
     */
    @SerializedName ("filter_values")
    private FilterValues filterValues;

    @SerializedName("purchase_type")
    private String purchaseType;

    /**
     * Primitive, so a missing prevent_basket key reads as false. Its getter is getPreventBasket,
     * not isPreventBasket.
     */
    @SerializedName("prevent_basket")
    private boolean preventBasket;

    /**
     * This list has no initializer, unlike the other lists, so it is null when
     * sellable_item_groups is missing.
     */
    @SerializedName("sellable_item_groups")
    private List<SellableItemGroup> sellableItemGroups;

    private EventGroupFeedback feedback;

    private Sweetener sweetener;

    public PerformanceList getPerformances() {
        return performances;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public List<String> getDealLike() {
        return dealLike;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getTagline() {
        return tagline;
    }

    public String getDescription() {
        return description;
    }

    public List<Venue> getVenues() {
        return venues;
    }

    public String getOfferText() {
        return offerText;
    }

    public String getName() {
        return name;
    }

    public List<Image> getMedia() {
        return media;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getQuote() {
        return quote;
    }

    public String getQuoteAuthor() {
        return quoteAuthor;
    }

    public List<String> getFlags() {
        return flags;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public List<Event> getEvents() {
        return events;
    }

    public String getListOverlayText() {
        return listOverlayText;
    }

    public String getCtaText() {
        return ctaText;
    }

    public String getCtaColor() {
        return ctaColor;
    }

    public String getAction() {
        return action;
    }

    public String getActionLink() {
        return actionLink;
    }

    public String getConfirmText() {
        return confirmText;
    }

    public Sweetener getSweetener() {
        return sweetener;
    }

    public EventGroupFeedback getFeedback() {
        return feedback;
    }

    /**
     * Checks only for null and does not look inside the PerformanceList.
     */
    public boolean hasPerformances() {
        return performances != null;
    }

    public String getPriceSummary() {
        return priceSummary;
    }

    public FilterValues getFilterValues() { return filterValues; }

    public ApiSeatMap getApiSeatMap() { return apiSeatMap; }

    @Nullable
    public String getOriginalPriceSummary() {
        return originalPriceSummary;
    }

    public String getPurchaseType() { return purchaseType; }

    public boolean getPreventBasket() { return preventBasket; }

    public List<SellableItemGroup> getSellableItemGroups() {
        return sellableItemGroups;
    }
}
