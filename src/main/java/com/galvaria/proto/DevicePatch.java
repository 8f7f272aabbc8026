/*
 * Carries changes for a device: a selected market given as a string, and a token, written under
 * selected_market and token. Both fields have a getter and a setter and start as null.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DevicePatch extends ProtoObject {
    /**
     * A string here, not a Market object as in Device.
     */
    @SerializedName("selected_market")
    @Expose
    private String selectedMarket;
    @Expose
    private String token;

    /**
     *
     * @return
     *     The selectedMarket
     */
    public String getSelectedMarket() {
        return selectedMarket;
    }

    /**
     *
     * @param selectedMarket
     *     The selected_market
     */
    public void setSelectedMarket(String selectedMarket) {
        this.selectedMarket = selectedMarket;
    }

    /**
     *
     * @return
     *     The token
     */
    public String getToken() {
        return token;
    }

    /**
     *
     * @param token
     *     The token
     */
    public void setToken(String token) {
        this.token = token;
    }

}
