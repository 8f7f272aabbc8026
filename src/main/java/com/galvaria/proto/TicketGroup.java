package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * An group of tickets and an event associated with them
 */
public class TicketGroup extends ProtoObject {

    /**
     * Starts empty; event is null if absent.
     */
    @Expose
    private List<Ticket> tickets = new ArrayList<Ticket>();

    @Expose
    private Event event;

    public List<Ticket> getTickets() {
        return tickets;
    }

    public Event getEvent() {
        return event;
    }
}
