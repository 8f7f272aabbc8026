package com.galvaria.ui.eventdetails.event_row_selector;

/**
 * Strategy invoked after a ticket view is activated; implementations decide which other views to
 * deactivate.
 */
public interface EventRowSelectionAction {

    /**
     * Action to take when a ticket is selected
     *
     * @param allViews  All the ticket views in the time slot
     * @param activatedView  The view which has been selected
     */
    void onTicketTypeSelected(Iterable<EventRowView> allViews, EventRowView activatedView);
}
