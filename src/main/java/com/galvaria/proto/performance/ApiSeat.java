/*
 * Describes one seat parsed from JSON: its id, token, face value and sell price as strings,
 * section, label and a restricted-view flag. Only the id, label and flag have getters.
 */
package com.galvaria.proto.performance;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiSeat implements Serializable{

    @SerializedName("seat_id")
    private String seatId;

    public String getSeatId() {
        return seatId;
    }

    @SerializedName("token")
    private String token;

    @SerializedName("face_value")
    private String faceValue;

    @SerializedName("sell_price")
    private String sellPrice;
    @SerializedName("section")
    private String section;
    @SerializedName("seat_label")
    private String label;
    @SerializedName("restricted_view")
    private boolean viewRestricted;

    /**
     * Sets only the id and token. Every other field keeps its default (null, or false for
     * viewRestricted) until deserialization fills it.
     */
    public ApiSeat(String seatId, String token) {
        this.seatId = seatId;
        this.token = token;
    }

    public boolean isViewRestricted() {
        return viewRestricted;
    }

    public String getLabel() {
        return label;
    }
}
