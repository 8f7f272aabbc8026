/*
 * Maps the dialog's two clicks to view actions. Viewing the ticket closes the dialog and then
 * opens the tickets tab; dismissing only closes the dialog.
 */
package com.galvaria.ui.eventbooking;

public class BookingCompletedPresenter {
    private final ViewContract view;

    public BookingCompletedPresenter(ViewContract view) {
        this.view = view;
    }

    public interface ViewContract {
        void openTicketsTab();

        void closeDialog();
    }

    public void onViewTicketClicked() {
        view.closeDialog();
        view.openTicketsTab();
    }

    public void onDismissClicked() {
        view.closeDialog();
    }

}
