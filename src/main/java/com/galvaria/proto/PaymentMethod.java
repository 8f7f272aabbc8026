/*
 * Stored payment method as exchanged in JSON, with a resource URI, an expiry warning flag, a
 * suffix and a card type; values are fixed at construction and only read afterwards.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethod extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;
    @Expose
    @SerializedName("expires_soon")
    private boolean expiresSoon;
    @Expose
    private String suffix;
    @Expose
    @SerializedName("card_type")
    private String cardType;

    /**
     * With no no-argument constructor, Gson creates instances without calling this one and sets
     * the fields directly from the JSON.
     */
    public PaymentMethod(String resourceUri, boolean expiresSoon, String suffix, String cardType) {
        this.resourceUri = resourceUri;
        this.expiresSoon = expiresSoon;
        this.suffix = suffix;
        this.cardType = cardType;
    }

    public String getResourceUri() {
        return resourceUri;
    }

    public boolean isExpiresSoon() {
        return expiresSoon;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getCardType() {
        return cardType;
    }
}
