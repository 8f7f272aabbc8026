/*
 * Request body carrying a payment method nonce and a replace flag, filled by setters and
 * serialized by Gson.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentMethodPost extends ProtoObject {
    @Expose
    @SerializedName("payment_method_nonce")
    private String paymentMethodNonce;
    /**
     * Stays false unless set; being primitive it is always written, while a null nonce is left out
     * by default.
     */
    @Expose
    @SerializedName("replace_existing")
    private boolean replaceExisting;

    public void setPaymentMethodNonce(String paymentMethodNonce) {
        this.paymentMethodNonce = paymentMethodNonce;
    }

    public void setReplaceExisting(boolean replaceExisting) {
        this.replaceExisting = replaceExisting;
    }
}
