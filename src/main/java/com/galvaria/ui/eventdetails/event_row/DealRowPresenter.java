/*
 * Keeps the ticket count for one deal row and drives its view. A tap adds a ticket up to the
 * available limit, and the first ticket activates the row. Clearing and forced deactivation reset
 * the count to zero. Taps and clears that change the count notify the click listener; forced
 * deactivation does not.
 */
package com.galvaria.ui.eventdetails.event_row;

class DealRowPresenter {

    private final int availableTickets;
    private final UserInterface view;
    private final DealRowView.OnDealClickedListener onDealClickedListener;
    private int counter;

    DealRowPresenter(UserInterface view,
                     int availableTickets,
                     DealRowView.OnDealClickedListener onDealClickedListener) {
        super();

        this.view = view;
        this.availableTickets = availableTickets;
        this.onDealClickedListener = onDealClickedListener;
    }

    int getCounter() {
        return counter;
    }

    void onTicketTapped() {
        // Zero available tickets means no limit; with 3 available, the fourth tap shows the limit
        // error and the count stays at 3.
        if (availableTickets != 0 && counter == availableTickets) {
            view.showMaxAllowedTicketsReachedError(availableTickets);
        } else {
            boolean wasCounterZero = (counter == 0);
            incrementCounter();

            if (wasCounterZero) {
                activate();
            }

            view.setCounterText(counter);
            onDealClickedListener.onDealSelected();
        }
    }

    private void activate() {
        view.activateUi();
    }

    void onClearTapped() {
        // Clearing an already empty row does nothing, so the view is not deactivated again.
        if (counter != 0) {
            counter = 0;
            view.setCounterText(counter);
            deactivate(DeactivateReason.USER_CANCEL);
            onDealClickedListener.onDealSelected();
        }
    }

    private void deactivate(DeactivateReason reason) {
        view.deactivateUi(reason);
    }

    private void incrementCounter() {
        counter++;
    }

    void forceDeactivate() {
        counter = 0;
        view.setCounterText(counter);
        deactivate(DeactivateReason.OTHER_SELECTED);
    }

    enum DeactivateReason {USER_CANCEL, OTHER_SELECTED}
}
