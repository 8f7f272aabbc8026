package com.galvaria.ui.eventdetails.event_row_selector;

import java.util.Set;

interface UserInterface {

    /**
     * Get all children views in the ticketSelector component
     *
     * @return Set of views to toggle active/inactive
     */
    Set<EventRowView> getAllToggleableChildren();
}
