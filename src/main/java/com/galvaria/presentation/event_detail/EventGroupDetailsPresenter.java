/*
 * Presenter that turns event-detail events into view calls. A performance click opens the seat
 * map, and purchase results show a dialog or a message. Each deal selection recomputes the
 * checkout button from the tickets the view reports as selected.
 */
package com.galvaria.presentation.event_detail;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.ui.eventdetails.event_row.DealRowView;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;

import java.util.Map;

public class EventGroupDetailsPresenter implements PerformanceRowView.OnPerformanceClickedListener, DealRowView.OnDealClickedListener {

    @NonNull
    private final UserInterface userInterface;

    public EventGroupDetailsPresenter(@NonNull UserInterface userInterface) {
        this.userInterface = userInterface;
    }

    @Override
    public void onPerformanceSelected(@NonNull EventBookingOption uniqueSelectedPerformance) {
        userInterface.openSeatMapScreen(uniqueSelectedPerformance);
    }

    public void onPurchaseSuccessful() {
        userInterface.showBookingCompletedDialog();
    }

    public void onPurchaseFailed(@NonNull String message) {
        // Details are reloaded before the failure message is shown.
        userInterface.reloadEventDetails();
        userInterface.showBookingFailedMessage(message);
    }

    @Override
    public void onDealSelected() {
        // The view supplies the selection as row to quantity. A null or empty selection resets
        // both buttons and stops before any totals are computed.
        Map<EventSellableItemRow, Integer> selectedRows = userInterface.getSelectedTickets();
        if (selectedRows == null || selectedRows.isEmpty()) {
            userInterface.resetShareButton();
            userInterface.resetCheckoutButton();
            return;
        }
        userInterface.hideShareButton();
        int ticketCount = 0;
        double ticketTotal = 0;
        // Example: a 12.5 row with quantity 2 and a 20.0 row with quantity 1 give a count of 3 and
        // a total of 45.0. The total is summed as a double.
        for (Map.Entry<EventSellableItemRow, Integer> entry : selectedRows.entrySet()) {
            ticketCount += entry.getValue();
            ticketTotal += entry.getKey().getEventBookingOption().getPrice() * entry.getValue();
        }
        userInterface.updateCheckoutButtonWith(ticketCount, ticketTotal);
    }

    public interface UserInterface {
        void reloadEventDetails();

        void openSeatMapScreen(EventBookingOption bookingOption);

        void showBookingCompletedDialog();

        void showBookingFailedMessage(@NonNull String message);

        @Nullable
        Map<EventSellableItemRow, Integer> getSelectedTickets();

        void resetShareButton();

        void hideShareButton();

        void resetCheckoutButton();

        void updateCheckoutButtonWith(int ticketCount, double ticketTotal);
    }
}
