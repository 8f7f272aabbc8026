package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A login session: the API key sent as AUTHORIZATION header and the customer it belongs to.
 */
public class Session extends ProtoObject {

    /**
     * Sent as the AUTHORIZATION header. This class has no setter, so it is filled only by
     * deserialization.
     */
    @Expose
    @SerializedName("api_key")
    private String apiKey;
    @Expose
    private Customer customer;

    public String getApiKey() {
        return apiKey;
    }

    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
}
