/*
 * Holds one carousel: its resource URI, title, icon, a link to the full collection and its items.
 * Getters expose the fields read from JSON, and @SerializedName maps resource_uri and
 * full_collection.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CarouselList extends ProtoObject {
    @SerializedName("resource_uri")
    @Expose
    private String resourceUri;
    /**
     * Starts as an empty list; getItems returns this same list, not a copy, so changes through it
     * alter the carousel.
     */
    @Expose
    private List<Item> items = new ArrayList<Item>();
    @Expose
    private String icon;
    @SerializedName("full_collection")
    @Expose
    private String fullCollection;
    @Expose
    private String title;

    /**
     * 
     * @return
     *     The resourceUri
     */
    public String getResourceUri() {
        return resourceUri;
    }

    /**
     * 
     * @return
     *     The items
     */
    public List<Item> getItems() {
        return items;
    }

    /**
     * 
     * @return
     *     The icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * 
     * @return
     *     The fullCollection
     */
    public String getFullCollection() {
        return fullCollection;
    }

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

}
