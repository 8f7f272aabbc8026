/*
 * Holds one booking as read from JSON: its start time, event group, ticket count and ticket
 * groups, feedback flags and archive state. Every member is a getter, so the object is only read
 * once filled in. Each @SerializedName maps a field to its snake_case JSON key.
 */
package com.galvaria.proto;

import android.support.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Booking extends ProtoObject {

    @SerializedName("resource_uri")
    @Expose
    private String resourceUri;
    @SerializedName("redeem_instructions")
    @Expose
    private String redeemInstructions;
    @SerializedName("start_time")
    @Expose
    private int startTime;
    @SerializedName("event_group")
    @Expose
    private EventGroup eventGroup;
    /**
     * Kept as a plain Object, so its shape is whatever the JSON parser builds for the feedback
     * key.
     */
    @Expose
    private Object feedback;
    @SerializedName("require_feedback")
    @Expose
    private boolean requireFeedback;
    @SerializedName("ticket_count")
    @Expose
    private int ticketCount;
    @SerializedName("ticket_groups")
    @Expose
    private List<TicketGroup> ticketGroups = new ArrayList<TicketGroup>();

    /**
     * A boxed Long, so a booking with no archive time reads as null rather than zero.
     */
    @SerializedName("archived_time")
    private Long archivedTime;

    /**
     * Read from can_archive; tells whether the archived state of this booking may be changed, and
     * a missing key reads as false.
     */
    @SerializedName("can_archive")
    private boolean archivedStatusChangeable;

    /**
     * 
     * @return
     *     The resourceUri
     */
    public String getResourceUri() {
        return resourceUri;
    }

    /**
     * @return
     *     The redeemInstructions
     */
    public String getRedeemInstructions() {
        return redeemInstructions;
    }

    /**
     * @return
     *     The startTime
     */
    public int getStartTime() {
        return startTime;
    }

    /**
     * 
     * @return
     *     The eventGroup
     */
    public EventGroup getEventGroup() {
        return eventGroup;
    }

    /**
     * 
     * @return
     *     The feedback
     */
    public Object getFeedback() {
        return feedback;
    }

    /**
     * @return
     *     The requireFeedback
     */
    public boolean isRequireFeedback() {
        return requireFeedback;
    }

    /**
     * @return
     *     The ticketCount
     */
    public int getTicketCount() {
        return ticketCount;
    }

    /**
     * @return
     *     The ticketGroups
     */
    public List<TicketGroup> getTicketGroups() {
        return ticketGroups;
    }

    @Nullable
    public Long getArchivedTime() {
        return archivedTime;
    }

    public boolean isArchivedStatusChangeable() {
        return archivedStatusChangeable;
    }
}
