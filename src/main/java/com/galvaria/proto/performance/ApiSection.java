/*
 * Represents one section of the availability payload: its id, its label and the ApiSeatBlock list
 * under JSON "seat_blocks". ApiAvailabilityResponse holds these sections in its "objects" array.
 */
package com.galvaria.proto.performance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class ApiSection implements Serializable {

    @Expose
    @SerializedName("section_id")
    private String sectionId;
    @Expose
    @SerializedName("section_label")
    private String sectionLabel;
    @Expose
    @SerializedName("seat_blocks")
    private List<ApiSeatBlock> seatBlocks;

    public ApiSection(String sectionId, String sectionLabel, List<ApiSeatBlock> seatBlocks) {
        this.sectionId = sectionId;
        this.sectionLabel = sectionLabel;
        this.seatBlocks = seatBlocks;
    }

    public String getSectionId() {
        return sectionId;
    }

    public String getSectionLabel() {
        return sectionLabel;
    }

    /**
     * Wraps the list in a read-only view on each call, so callers cannot add or remove blocks
     * through it. A null seatBlocks makes this call throw NullPointerException.
     */
    public List<ApiSeatBlock> getSeatBlocks() {
        return Collections.unmodifiableList(seatBlocks);
    }
}
