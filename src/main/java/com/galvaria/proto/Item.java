/*
 * One entry of a content list, read by Gson from JSON in which an entry may carry any of six kinds
 * of section, each under its own key. Keys absent from the JSON leave the matching field null, so
 * callers test the getters for null to find which sections are present; the class itself chooses
 * none.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Item extends ProtoObject {
    @Expose
    @SerializedName("event_group")
    private EventGroup eventGroup;
    @Expose
    private CarouselList carousel;
    @Expose
    @SerializedName("sticky_title")
    private StickyTitle stickyTitle;
    @Expose
    @SerializedName("collection_link")
    private CollectionLink collectionLink;
    @Expose
    @SerializedName("text_block")
    private TextBlock textBlock;
    @Expose
    @SerializedName("usecase_link")
    private UsecaseLink usecaseLink;

    public EventGroup getEventGroup() {
        return eventGroup;
    }

    public CarouselList getCarousel() {
        return carousel;
    }

    public StickyTitle getStickyTitle() {
        return stickyTitle;
    }

    public CollectionLink getCollectionLink() {
        return collectionLink;
    }

    public TextBlock getTextBlock() {
        return textBlock;
    }

    public UsecaseLink getUsecaseLink() {
        return usecaseLink;
    }
}
