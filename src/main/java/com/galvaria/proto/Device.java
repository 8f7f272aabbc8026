/*
 * Holds a device record as read from JSON: the selected market, a session, a token and tracked
 * properties. The market is a full Market object here, whereas DevicePatch sends it as a string.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Device extends ProtoObject {
    @SerializedName("selected_market")
    @Expose
    private Market selectedMarket;
    @Expose
    private Session session;
    @Expose
    private String token;
    /**
     * A plain Object, so its structure is whatever the JSON parser builds.
     */
    @SerializedName("tracked_properties")
    @Expose
    private Object trackedProperties;

    /**
     * 
     * @return
     *     The selectedMarket
     */
    public Market getSelectedMarket() {
        return selectedMarket;
    }

    /**
     * 
     * @return
     *     The session
     */
    public Session getSession() {
        return session;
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
     * @return
     *     The trackedProperties
     */
    public Object getTrackedProperties() {
        return trackedProperties;
    }

}
