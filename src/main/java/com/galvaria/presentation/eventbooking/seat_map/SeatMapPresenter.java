/*
 * Drives the seat map screen from first display to handing off a booking. onUiReady stores the
 * booking context and starts loading the map. onSeatMapLoaded then starts loading availability,
 * and onAvailabilityLoaded fills the available-seat and color maps that every later click and
 * query reads. Clicks change the selected seats and their single seat block, then repaint the map
 * and refresh the checkout panel. onCheckoutClicked checks the selection against the block's rules
 * and the login state before opening the payment summary.
 */
package com.galvaria.presentation.eventbooking.seat_map;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.domain.CollectionsUtil;
import com.galvaria.domain.model.Seat;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.domain.model.SeatSection;
import com.galvaria.domain.seat_map.LoadAvailabilityInteraction;
import com.galvaria.domain.seat_map.LoadSeatMapInteraction;
import com.galvaria.domain.session.IsUserLoggedInInteraction;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.proto.performance.Performance;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.Screen;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.model.mapper.UiFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

/**
 * Passes itself as the callback to both load interactions. onUiReady must run before anything
 * else, because the context fields it sets are read without null checks in the callbacks, the
 * checkout panel and tracking.
 */
public class SeatMapPresenter implements LoadSeatMapInteraction.Callback, LoadAvailabilityInteraction.Callback {

    @NonNull
    private final UserInterface userInterface;

    @NonNull
    private final LoadSeatMapInteraction loadSeatMapInteraction;

    @NonNull
    private final LoadAvailabilityInteraction loadAvailabilityInteraction;

    @NonNull
    private final IsUserLoggedInInteraction isUserLoggedInInteraction;

    @NonNull
    private final UiFormatter uiFormatter;

    @NonNull
    private final AnalyticsWrapper analyticsTracker;

    // State:
    @NonNull
    private final HashSet<Seat> selectedSeats;
    /**
     * Block of the current selection, or null when nothing is selected. It is non-null exactly
     * when selectedSeats is non-empty, because selecting sets it and removing the last seat clears
     * it.
     */
    @Nullable
    private SeatBlock selectedSeatBlock;
    /**
     * Keys are the only seats treated as available. The map stays empty until availability loads,
     * so every click before then takes the unavailable branch.
     */
    @NonNull
    private final HashMap<Seat, SeatBlock> availableSeatsInBlocks;
    /**
     * Color int per seat from the availability load. Seats without an entry give null from
     * getSeatColor.
     */
    @NonNull
    private final HashMap<Seat, Integer> seatColors;
    /**
     * Booking context; set by onUiReady and null before it.
     */
    private EventBookingOption performanceEventBookingOption;
    private EventSource eventSource;
    private EventGroupData eventGroupData;



    public SeatMapPresenter(@NonNull UserInterface userInterface,
                            @NonNull LoadSeatMapInteraction loadSeatMapInteraction,
                            @NonNull LoadAvailabilityInteraction loadAvailabilityInteraction,
                            @NonNull IsUserLoggedInInteraction isUserLoggedInInteraction,
                            @NonNull UiFormatter uiFormatter,
                            @NonNull AnalyticsWrapper analyticsTracker) {
        this.userInterface = userInterface;
        this.loadSeatMapInteraction = loadSeatMapInteraction;
        this.loadAvailabilityInteraction = loadAvailabilityInteraction;
        this.isUserLoggedInInteraction = isUserLoggedInInteraction;
        this.uiFormatter = uiFormatter;
        this.analyticsTracker = analyticsTracker;

        // State:
        this.selectedSeats = new HashSet<>();
        this.availableSeatsInBlocks = new HashMap<>();
        this.seatColors = new HashMap<>();
    }

    /**
     * The context is stored before validation, so it is kept even when the early error return
     * skips loading the seat map.
     */
    public void onUiReady(@NonNull EventBookingOption performanceEventBookingOption, @NonNull EventGroupData eventGroupData, @NonNull EventSource eventSource) {
        this.performanceEventBookingOption = performanceEventBookingOption;
        this.eventGroupData = eventGroupData;
        this.eventSource = eventSource;

        EventGroupDescData eventGroupDescData = performanceEventBookingOption.getEventDesc();

        if (performanceEventBookingOption.getPerformance() == null
                || eventGroupDescData == null) {

            userInterface.showLoadingSeatsError(new IllegalArgumentException("Not enough performance info"));
            return;
        }

        userInterface.setTitle(eventGroupDescData.eventName);
        // The checkout panel waits for a selection and the price legend waits for availability, so
        // both start hidden.
        userInterface.hideCheckoutPanel();
        userInterface.hidePriceLegend();

        userInterface.setSubtitle(performanceEventBookingOption.getStartTime());

        userInterface.showLoadingSeatMap();
        // Completion arrives through onSeatMapLoaded or onSeatMapLoadError on this presenter.
        loadSeatMapInteraction.execute(eventGroupDescData.seatMapUrl, this);

        // The page view is tracked once the load has been started, whatever its outcome.
        analyticsTracker
                .track()
                .withPerformance(performanceEventBookingOption.getPerformance(), eventGroupData.timeZoneId)
                .withEventSource(eventSource)
                .withEventGroup(eventGroupData)
                .withPage(Screen.SEAT_MAP);

    }

    /**
     * Handles three cases: an unavailable seat, an already selected seat, and a new available
     * seat. For example, with seat A of block B1 selected, clicking available seat C of block B2
     * clears the selection, makes B2 the block and leaves {C} selected. Clicking an unavailable
     * seat clears any selection, or zooms in when there is none.
     */
    public void onSeatClicked(@NonNull Seat seat) {
        Timber.d("%s clicked:", seat);

        if (!isSeatAvailable(seat)) {
            // Don't allow undesired seat-clicks.
            Timber.d("No available seat clicked");

            if (isAnySeatSelected()) {
                deselectAllSeats();
            } else {
                userInterface.animateZoomInToSeat(seat);
            }
        } else if (isSeatSelected(seat)) {
            // User chose this seat already then deselect it
            Timber.d("Deselecting %s:", seat);
            deselectSeat(seat);
        } else {
            // Allow user to select this seat
            Timber.d("Selecting %s:", seat);
            // Keeps every selected seat inside one block. Picking a seat outside the current block
            // drops the whole previous selection.
            if (selectedSeatBlock != null
                    && !selectedSeatBlock.getSeats().contains(seat)) {
                deselectSeatBlock();
            }

            // Non-null here because the seat passed isSeatAvailable, so it is a key of the map.
            selectedSeatBlock = findSeatBlockOfSeat(seat);
            selectSeat(seat);

            if (!userInterface.isFullyZoomedIn()) {
                userInterface.animateZoomInToSeat(seat);
            }

            // A copy of the selection is tracked. This throws IllegalStateException if the booking
            // option has no performance.
            trackSelectedSeats(selectedSeatBlock, new ArrayList<>(selectedSeats));
        }

        // Runs after every branch so the drawn seats and the checkout panel match the new
        // selection.
        userInterface.repaintSeatMap();
        handleCheckoutPanel();
    }

    public void onNonSeatingAreaClicked() {
        Timber.d("Clicked on a non-seat area");
        deselectAllSeats();

        userInterface.repaintSeatMap();
        handleCheckoutPanel();
    }

    public boolean isSeatAvailable(@NonNull Seat seat) {
        return availableSeatsInBlocks.keySet().contains(seat);
    }

    public boolean isSeatSelected(@NonNull Seat seat) {
        return selectedSeats.contains(seat);
    }

    public boolean isAnySeatSelected() {
        return !selectedSeats.isEmpty();
    }

    /**
     * False when nothing is selected, since there is then no block.
     */
    public boolean isSeatInSelectedSeatBlock(Seat seat) {
        return (selectedSeatBlock == null)
                ? false
                : selectedSeatBlock.getSeats().contains(seat);
    }

    /**
     * Linear search by id among available seats only, so an unavailable seat always gives false
     * here.
     */
    public boolean isSeatWithRestrictedView(@NonNull String seatId) {
        for (Seat availableSeat : availableSeatsInBlocks.keySet()) {
            if (seatId.equals(availableSeat.getId())) {
                return availableSeat.isViewRestricted();
            }
        }

        return false;
    }

    @Nullable
    public Integer getSeatColor(@NonNull Seat seat) {
        return seatColors.get(seat);
    }

    public void onTryButtonClicked() {
        userInterface.closeUi();
    }

    /**
     * The attempt is tracked before any check, so rejected attempts are counted too. The checks
     * run in order: the single-seat rule, then consecutive seats, then login. Only the first one
     * that fails shows its error.
     */
    public void onCheckoutClicked() {
        if (selectedSeatBlock == null) {
            throw new IllegalStateException("The checkout button should be hidden at this point");
        }

        trackCheckoutAttempted(selectedSeatBlock, new ArrayList<>(selectedSeats));

        List<Seat> seatsInSelectedBlock = selectedSeatBlock.getSeats();

        // Failing the single-seat rule only matters when the block forbids leaving a single seat.
        if (CollectionsUtil.areItemsLeftAlone(selectedSeats, seatsInSelectedBlock)
                && !selectedSeatBlock.isLeavingSingleSeatAllowed()) {

            userInterface.showLeavingSingleSeatIsNotAllowedError();
        } else if (!CollectionsUtil.areItemsConsecutive(selectedSeats, seatsInSelectedBlock)) {
            // User is trying to book this many non-consecutive seats, while it is not possible.
            userInterface.showNonConsecutiveSeatsError();
        } else if (!isUserLoggedInInteraction.execute()) {
            userInterface.showLoginScreen();
        } else {
            // Booking info can be collected
            List<ApiSeat> selectedApiSeats = this.loadAvailabilityInteraction.findApiSeatsForSeats(selectedSeats);
            String selectedTicketsDescription = userInterface.formatPerformanceTickets(selectedSeatBlock.getSeatSection(),
                    selectedApiSeats);
            // A booking option for the chosen tickets is built from the performance option, the
            // formatted description and the block.
            EventBookingOption selectedTicketsBookingOption =
                    EventBookingOption.fromSelectedTickets(performanceEventBookingOption,
                            selectedTicketsDescription,
                            selectedSeatBlock);

            userInterface.openPaymentSummaryScreen(
                    selectedTicketsBookingOption,
                    selectedSeatBlock,
                    selectedApiSeats,
                    eventGroupData,
                    eventSource
            );
        }
    }

    public void onBookingError() {
        userInterface.showBookingError();
    }

    /**
     * Availability loading starts only after the map is shown, so availability colors always land
     * on a drawn map.
     */
    @Override
    public void onSeatMapLoaded(@NonNull SeatMap seatMap) {
        userInterface.hideLoadingSeatMap();
        userInterface.showSeatMap(seatMap);

        userInterface.showLoadingAvailability();
        // Without a performance there is nothing to query, so error code 0 is shown in place of a
        // load.
        if(performanceEventBookingOption.getPerformance() == null){
            userInterface.showLoadingAvailabilityError(0);
        } else {
            loadAvailabilityInteraction.execute(performanceEventBookingOption.getPerformance(), this);
        }
    }

    @Override
    public void onSeatMapLoadError(@NonNull String seatMapUrl, @NonNull Exception e) {
        Timber.w(e, "Can't parse SVG with url %s", seatMapUrl);
        userInterface.hideLoadingSeatMap();
        userInterface.showLoadingSeatsError(e);
    }

    /**
     * The arguments' entries are copied into this presenter's own maps, replacing earlier
     * contents, so seats that are no longer available stop counting as available. The current
     * selection itself is left as it is.
     */
    @Override
    public void onAvailabilityLoaded(@NonNull HashMap<Seat, SeatBlock> availableSeatsInBlocks, @NonNull TreeMap<Double, Integer> colorLegend, @NonNull HashMap<Seat, Integer> seatColors) {
        this.availableSeatsInBlocks.clear();
        this.availableSeatsInBlocks.putAll(availableSeatsInBlocks);
        this.seatColors.clear();
        this.seatColors.putAll(seatColors);

        userInterface.hideLoadingAvailability();
        // The legend follows the TreeMap's ascending price order, formatted in the booking
        // option's currency.
        userInterface.showPriceLegend(domainToUiColorLegend(colorLegend, performanceEventBookingOption.getCurrencyCode()));
        userInterface.repaintSeatMap();
    }

    /**
     * The interaction's error code goes to the view unchanged.
     */
    @Override
    public void onAvailabilityLoadError(int errorCode) {
        userInterface.hideLoadingAvailability();
        userInterface.showLoadingAvailabilityError(errorCode);
    }

    /**
     * Hides the panel when no block is selected. Otherwise it fills in count, unit price, section,
     * total and restricted-view flag, then shows it. For example, 3 seats at 25.0 give a checkout
     * price of 75.0, and both amounts are formatted in the booking option's currency.
     */
    private void handleCheckoutPanel() {
        if (selectedSeatBlock == null) {
            animateCheckoutPanelToHideSafely();
        } else {
            // Show required info:
            int ticketsCount = selectedSeats.size();
            Double pricePerTicket = selectedSeatBlock.getPricePerTicket();
            SeatSection selectedSeatSection = selectedSeatBlock.getSeatSection();
            String currencyCode = performanceEventBookingOption.getCurrencyCode();
            // ticketsCount is at least 1 here because a non-null block implies a non-empty
            // selection.
            Double checkoutPrice = ticketsCount * pricePerTicket;

            userInterface.setTicketCountAndPricePerTicketInCheckoutPanel(
                    ticketsCount,
                    uiFormatter.formatCurrency(pricePerTicket, currencyCode)
            );
            userInterface.setSectionNameInCheckoutPanel(selectedSeatSection.getName());
            userInterface.setCheckoutPrice(uiFormatter.formatCurrency(checkoutPrice, currencyCode));

            if (userHasSelectedAnyRestrictedViewSeat(selectedSeats)) {
                userInterface.showRestrictedViewInCheckoutPanel();
            } else {
                userInterface.hideRestrictedViewInCheckoutPanel();
            }

            animateCheckoutPanelToShowSafely();
        }
    }

    private void animateCheckoutPanelToShowSafely() {
        // An error snackbar that is still shown is hidden first, so it doesn't overlap the checkout panel.

        if (userInterface.isErrorSnackBarShown()) {
            userInterface.hideSnackBarAndThenAnimateCheckoutPanelToShow();
        } else {
            userInterface.animateCheckoutPanelToShow();
        }

    }

    private void animateCheckoutPanelToHideSafely() {
        // An error snackbar that is still shown is hidden together with the checkout panel.

        if (userInterface.isErrorSnackBarShown()) {
            userInterface.hideSnackBarAndThenAnimateCheckoutPanelToHide();
        } else {
            userInterface.animateCheckoutPanelToHide();
        }

    }

    /**
     * Walks the available seats rather than the selection, so only selected seats that are still
     * keys of the availability map can raise the flag.
     */
    private boolean userHasSelectedAnyRestrictedViewSeat(@NonNull Set<Seat> selectedSeats) {
        for (Seat availableSeat : availableSeatsInBlocks.keySet()) {
            if (selectedSeats.contains(availableSeat)
                    && availableSeat.isViewRestricted()) {
                return true;
            }
        }

        return false;
    }

    private void selectSeat(@NonNull Seat seat) {
        selectedSeats.add(seat);
    }

    /**
     * Removing the last seat also clears the block, which makes handleCheckoutPanel hide the
     * panel.
     */
    private void deselectSeat(@NonNull Seat seat) {
        selectedSeats.remove(seat);

        if (selectedSeats.isEmpty()) {
            selectedSeatBlock = null;
        }
    }

    /**
     * Same effect as deselectSeatBlock: clears both the block and the seats.
     */
    private void deselectAllSeats() {
        selectedSeatBlock = null;
        selectedSeats.clear();
    }

    /**
     * Returns whatever the availability map holds for the seat. Callers first ensure the seat is
     * available.
     */
    @NonNull
    private SeatBlock findSeatBlockOfSeat(@NonNull Seat seat) {
        return availableSeatsInBlocks.get(seat);
    }

    /**
     * Called when a seat from another block is picked, just before the new block is assigned.
     */
    private void deselectSeatBlock() {
        selectedSeats.clear();
        selectedSeatBlock = null;
    }

    /**
     * Maps each price to its formatted string, keeping the colors in ascending price order. For
     * example, {20.0→c1, 35.0→c2} gives two entries keyed by the formatted amounts. If two prices
     * format to the same string, the later color replaces the earlier one but keeps the first
     * entry's position.
     */
    @NonNull
    private LinkedHashMap<String, Integer> domainToUiColorLegend(@NonNull TreeMap<Double, Integer> colorLegend, @NonNull String currencyCode) {
        LinkedHashMap<String, Integer> uiColorLegend = new LinkedHashMap<>();

        for (Map.Entry<Double, Integer> colorLegendEntry : colorLegend.entrySet()) {
            Double price = colorLegendEntry.getKey();
            Integer colorInt = colorLegendEntry.getValue();

            uiColorLegend.put(uiFormatter.formatCurrency(price, currencyCode), colorInt);
        }

        return uiColorLegend;
    }

    /**
     * Sends a SEAT_SELECTED event carrying the block and the selected seats. A missing performance
     * throws, since the map and availability load only with one.
     */
    private void trackSelectedSeats(@NonNull SeatBlock selectedSeatBlock, @NonNull ArrayList<Seat> selectedSeats) {
        Performance performance = performanceEventBookingOption.getPerformance();
        if (performance == null) {
            throw new IllegalStateException("At this point it should have been impossible to load the map");
        }

        analyticsTracker
                .track()
                .withEventGroup(eventGroupData)
                .withEventSource(eventSource)
                .withPerformance(performance, eventGroupData.timeZoneId)
                .withSeatGroup(selectedSeatBlock, selectedSeats)
                .withEvent(TrackableEvent.SEAT_SELECTED);
    }

    /**
     * Same payload as trackSelectedSeats but with the CHECKOUT_ATTEMPTED action. It runs before
     * the checkout checks.
     */
    private void trackCheckoutAttempted(@NonNull SeatBlock selectedSeatBlock, @NonNull ArrayList<Seat> selectedSeats) {
        Performance performance = performanceEventBookingOption.getPerformance();
        if (performance == null) {
            throw new IllegalStateException("At this point it should have been impossible to load the map");
        }

        analyticsTracker
                .track()
                .withEventGroup(eventGroupData)
                .withEventSource(eventSource)
                .withPerformance(performance, eventGroupData.timeZoneId)
                .withSeatGroup(selectedSeatBlock, selectedSeats)
                .withEvent(TrackableEvent.EventAction.CHECKOUT_ATTEMPTED);
    }

    /**
     * View contract. The presenter keeps the state and calls these to show it; the only values it
     * reads back are the zoom state, the snackbar state and the ticket description.
     */
    public interface UserInterface {

        void setTitle(@NonNull String title);

        void setSubtitle(@NonNull ZonedDateTime startTime);

        /**
         * The count comes from handleCheckoutPanel, which calls this only while a block is
         * selected, so it is never 0.
         */
        void setTicketCountAndPricePerTicketInCheckoutPanel(@IntRange(from = 1) int selectedSeatsCount,
                                                            @NonNull String formattedCurrency);

        void setSectionNameInCheckoutPanel(@NonNull String name);

        void setCheckoutPrice(@NonNull String formattedCurrency);

        void animateCheckoutPanelToShow();

        void hideCheckoutPanel();

        void animateCheckoutPanelToHide();

        void closeUi();

        void showLoadingSeatMap();

        void hideLoadingSeatMap();

        void showLoadingAvailability();

        void hideLoadingAvailability();

        void showSeatMap(@NonNull SeatMap seatMap);

        void showLoadingSeatsError(@NonNull Exception e);

        void showLoadingAvailabilityError(int errorCode);

        void showPriceLegend(@NonNull LinkedHashMap<String, Integer> uiColorLegend);

        void hidePriceLegend();

        void repaintSeatMap();

        /**
         * Used for a new selection when not fully zoomed in, and for an unavailable seat clicked
         * while nothing is selected.
         */
        void animateZoomInToSeat(@NonNull Seat seat);

        boolean isFullyZoomedIn();

        void showNonConsecutiveSeatsError();
        void showLeavingSingleSeatIsNotAllowedError();

        void showRestrictedViewInCheckoutPanel();

        void hideRestrictedViewInCheckoutPanel();

        void showLoginScreen();

        /**
         * The returned text becomes the description in the booking option passed to
         * openPaymentSummaryScreen.
         */
        String formatPerformanceTickets(@NonNull SeatSection seatSection, @NonNull List<ApiSeat> selectedSeats);

        void openPaymentSummaryScreen(@NonNull EventBookingOption performanceEventBookingOption, SeatBlock seatBlock, @NonNull List<ApiSeat> selectedSeats, @NonNull EventGroupData eventGroupData, @NonNull EventSource eventSource);

        void showBookingError();

        /**
         * Chooses between the plain checkout panel animations and the variants that hide the
         * snackbar first.
         */
        boolean isErrorSnackBarShown();

        void hideSnackBarAndThenAnimateCheckoutPanelToShow();

        void hideSnackBarAndThenAnimateCheckoutPanelToHide();
    }
}
