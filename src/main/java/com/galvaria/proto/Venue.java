/*
 * Venue details read from JSON: name, area, two address lines, city, postal code, coordinates and
 * time zone; there are no setters, so every value comes from parsing.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Where an event group takes place; timezone is an IANA zone id.
 */
public class Venue extends ProtoObject {

    @Expose
    private String name;
    @Expose
    private String area;
    @Expose
    private String address1;
    @Expose
    private String address2;
    @Expose
    private String city;
    @Expose
    @SerializedName("postal_code")
    private String postalCode;
    /**
     * Latitude and longitude are primitive doubles, so a venue whose JSON lacks them reads as 0.0,
     * 0.0, a value indistinguishable from a real point there.
     */
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String timezone;

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }
}
