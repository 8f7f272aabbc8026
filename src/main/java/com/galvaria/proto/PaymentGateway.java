/*
 * Read-only payment gateway settings from JSON: a client token, a PayPal flag that reads false
 * when absent, and an environment string.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentGateway extends ProtoObject {

    @SerializedName("client_token")
    @Expose
    private String clientToken;
    @SerializedName("paypal_active")
    @Expose
    private boolean paypalActive;
    /**
     * The JSON key is environment; only the Java field and getter use the longer name.
     */
    @SerializedName(value = "environment")
    @Expose
    private String braintreeEnvironment;

    public String getClientToken() {
        return clientToken;
    }

    public boolean isPaypalActive() {
        return paypalActive;
    }

    public String getBraintreeEnvironment() {
        return braintreeEnvironment;
    }
}
