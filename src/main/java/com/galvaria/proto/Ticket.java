/*
 * Ticket as read from JSON: identity, title, price, seats, barcode, sharing details, reference and
 * an optional expiry time. Fields map through @SerializedName, and none carries @Expose, so a Gson
 * that requires @Expose would leave all of them unset. Two values can change after parsing: a
 * formatted price string and the sharing profile.
 */
package com.galvaria.proto;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class Ticket extends ProtoObject {

    @SerializedName("resource_uri")
    private String resourceUri;
    @SerializedName("title")
    private String title;
    @SerializedName(value = "subtitle")
    private String subtitle;
    @SerializedName(value = "currency_code")
    private String currencyCode;
    /**
     * Primitive double, so an absent price reads as 0.0, indistinguishable from a real zero.
     */
    @SerializedName(value = "price")
    private double price;
    private String priceStr;
    @SerializedName(value = "seats")
    private String seats;
    @SerializedName("barcode_url")
    private String barcodeUrl;
    @SerializedName(value = "sharing_status")
    private String sharingStatus;
    @SerializedName("sharing_text")
    private String sharingText;

    @SerializedName(value = "sharing_profile")
    private Profile sharingProfile;

    @SerializedName(value = "reference")
    private String reference;
    /**
     * Boxed Long so an absent or null expiry_time stays null instead of 0; unboxing it without a
     * null check throws NullPointerException.
     */
    @SerializedName(value = "expiry_time")
    @Nullable
    private Long expiryTimeSeconds;

    public String getResourceUri() {
        return resourceUri;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceStr() {
        return priceStr;
    }

    public void setPriceStr(String priceStr) {
        this.priceStr = priceStr;
    }

    public String getSharingStatus() {
        return sharingStatus;
    }

    public String getReference() {
        return reference;
    }

    public String getSeats() {
        return seats;
    }

    public String getBarcodeUrl() {
        return barcodeUrl;
    }

    public String getSharingText() {
        return sharingText;
    }

    public Profile getSharingProfile() {
        return sharingProfile;
    }

    public void setSharingProfile(Profile sharingProfile) {
        this.sharingProfile = sharingProfile;
    }

    /**
     * Nullable: Expiry time of this ticket
     */
    @Nullable
    public Long getExpiryTimeSeconds() {
        return expiryTimeSeconds;
    }
}
