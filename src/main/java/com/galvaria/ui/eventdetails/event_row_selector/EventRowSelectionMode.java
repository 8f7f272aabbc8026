package com.galvaria.ui.eventdetails.event_row_selector;

/**
 * Enum of possible selection modes.
 * Each mode determines the behaviour of the ticketSelector component
 * when a ticket is selected.
 */
public enum EventRowSelectionMode implements EventRowSelectionAction {

    /**
     * Single mode allows only 1 type of ticket to be selected.
     * When selecting 1 ticket, all others should be deselected.
     */
    SINGLE_TYPE_SELECTION {

        /**
         * When a ticket is selected, deselect all other tickets
         *
         * @param allViews  All the ticket views in the time slot
         * @param activatedView  The view which has been selected
         */
        @Override
        public void onTicketTypeSelected(Iterable<EventRowView> allViews,
                EventRowView activatedView) {
            // The activated view is compared by reference, so only that exact instance stays
            // active.
            for (EventRowView view : allViews) {
                if (view != activatedView) {
                    view.deactivate();
                }
            }
        }
    } ,

    /**
     * Multi-type with same time slot selection mode.
     * When adding multi-type tickets, keep tickets with the same time slot as the
     * ticket type selected and deselect all other time slot tickets.
     */
    MULTI_TYPE_SELECTION {

        /**
         * When a ticket is selected, check the time slot of every other ticket and
         * deselect if different to clicked ticket
         *
         * @param allViews  All the ticket views in the time slot
         * @param activatedView  The view which has been selected
         */
        @Override
        public void onTicketTypeSelected(Iterable<EventRowView> allViews,
                EventRowView activatedView) {
            // Views sharing the activated view's time slot are left alone, so several ticket types
            // in one slot can stay selected together.
            for (EventRowView view : allViews) {
                // The identity check comes first so the activated view is never deactivated,
                // whatever isInSameTimeSlotAs returns for itself.
                if (view != activatedView && !view.isInSameTimeSlotAs(activatedView)) {
                    view.deactivate();
                }
            }
        }
    } ,

    /**
     * Multi-type with any time slot selection mode.
     * When adding multi-type tickets, allow tickets with any time slot and don't deselect any
     * ticket when a different ticket has been selected.
     */
    MULTI_TIME_SELECTION {

        /**
         * When a ticket is selected, don't deselect any other tickets
         *
         * @param allViews  All the ticket views in the time slot
         * @param activatedView  The view which has been selected
         */
        @Override
        public void onTicketTypeSelected(Iterable<EventRowView> allViews,
                EventRowView activatedView) {
            // DO Nothing
        }
    }

}
