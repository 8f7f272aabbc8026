/*
 * Turns row clicks from the ticket list into calls on a UserInterface supplied at construction.
 * Archive and unarchive each perform the action and then record a tracking event. Booking and
 * review clicks both open the booking with the same source label.
 */
package com.galvaria.ui.tickets;

import com.galvaria.data.BookingData;

public class MyTicketsPresenter {
    public interface UserInterface {
        void archiveBooking(BookingData booking);

        void unarchiveBooking(BookingData booking);

        void openBooking(BookingData booking, String source);

        void trackBookingArchived(BookingData booking);

        void trackBookingUnarchived(BookingData booking);

        void acceptTicketInvite(BookingData ticketInviteBooking);

    }

    private final UserInterface userInterface;

    public MyTicketsPresenter(UserInterface userInterface) {
        this.userInterface = userInterface;
    }

    /**
     * The archive action runs before tracking, so if archiveBooking throws, no tracking event is
     * recorded.
     */
    public void onArchiveBookingClicked(BookingData booking) {
        userInterface.archiveBooking(booking);
        userInterface.trackBookingArchived(booking);
    }

    public void onUnarchivedClicked(BookingData booking) {
        userInterface.unarchiveBooking(booking);
        userInterface.trackBookingUnarchived(booking);
    }

    public void onReviewClicked(BookingData booking) {
        // A review click opens the booking exactly as a row click does, with the same source
        // label.
        userInterface.openBooking(booking, "My Tickets");
    }

    public void onBookingClicked(BookingData booking) {
        userInterface.openBooking(booking, "My Tickets");
    }

    public void onTicketInviteAccepted(BookingData ticketInviteBooking) {
        userInterface.acceptTicketInvite(ticketInviteBooking);
    }
}
