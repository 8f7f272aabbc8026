/*
 * Request body asking for tickets to an event, either by a plain count or by a list of chosen
 * seats.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galvaria.proto.performance.ApiSeat;

import java.util.List;

/**
 * A possible submission of a ticket set for an event
 */
public class TicketGroupPost extends ProtoObject {
    @SerializedName("event")
    private String eventUri;
    @SerializedName("ticket_count")
    private int ticketCount;
    @Expose
    private List<ApiSeat> seats;

    /**
     * Count-only form; seats stays null, so Gson leaves it out of the JSON by default.
     */
    public TicketGroupPost(String eventUri, int ticketCount) {
        this.eventUri = eventUri;
        this.ticketCount = ticketCount;
    }

    /**
     * Seat form; the count comes from the list, so three seats give ticket_count 3, and a null
     * list throws NullPointerException.
     */
    public TicketGroupPost(String eventUri, List<ApiSeat> seats) {
        this.eventUri = eventUri;
        this.seats = seats;
        this.ticketCount = seats.size();
    }

    public String getEventUri() {
        return eventUri;
    }


    /**
     * Replaces the seats without updating ticketCount, which keeps its value from construction.
     */
    public void setSeats(List<ApiSeat> seats) {
        this.seats = seats;
    }


    public int getTicketCount() {
        return ticketCount;
    }
}
