/*
 * Operations a DealRowPresenter calls on its view: counter text, activation, deactivation with a
 * reason, and the ticket-limit error.
 */
package com.galvaria.ui.eventdetails.event_row;

interface UserInterface {
    void setCounterText(int text);

    void activateUi();
    void deactivateUi(DealRowPresenter.DeactivateReason deactivateReason);

    void showMaxAllowedTicketsReachedError(int adjustedCounter);
}
