/*
 * Holds a credit balance: a currency code from currency_code and the balances, kept as a plain
 * Object whose structure is whatever the JSON parser builds.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CreditBalance extends ProtoObject {
    @SerializedName("currency_code")
    @Expose
    private String currencyCode;
    @Expose
    private Object balances;

    /**
     * 
     * @return
     *     The currencyCode
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * 
     * @return
     *     The balances
     */
    public Object getBalances() {
        return balances;
    }

}
