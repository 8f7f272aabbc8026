package com.galvaria.ui.eventdetails.event_row_selector;

public interface OnViewActivatedListener {

    /**
     * Action to take when a the ticket view is activated.
     *
     * @param activatedView The view which has been selected
     */
    void onTicketCounterActivated(EventRowView activatedView);
}
