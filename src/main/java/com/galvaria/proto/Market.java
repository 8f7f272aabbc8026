/*
 * Read-only market data from JSON: a resource URI, coordinates, social and support contacts, a
 * name and the page links held in a nested Pages object.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Information about a market
 */
public class Market extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;

    /**
     * Primitive doubles default to 0.0 when the JSON omits them, so a missing position reads as
     * 0,0 rather than null.
     */
    @Expose
    private double latitude;

    @Expose
    private double longitude;

    @Expose
    private String twitter;

    @Expose
    @SerializedName("support_email")
    private String supportEmail;

    @Expose
    @SerializedName("support_phone")
    private String supportPhone;

    @Expose
    private String name;

    /**
     * Nested object; stays null when the JSON has no pages key.
     */
    @Expose
    private Pages pages;

    public String getResourceUri() {
        return resourceUri;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public String getSupportPhone() {
        return supportPhone;
    }

    public String getName() {
        return name;
    }

    public Pages getPages() {
        return pages;
    }
}
