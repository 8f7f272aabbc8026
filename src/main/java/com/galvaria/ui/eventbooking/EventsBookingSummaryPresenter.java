/*
 * Runs the booking summary and checkout screen. The constructor requires at least one booking
 * option, sums the cart, applies the user's credits and passes the total to the view. initialize
 * waits for payment gateway data and then starts Braintree; the view reports the outcome through
 * onBraintreeSetupFinished or onBraintreeSetupFailed, and only success draws the summary rows and
 * starts the Android Pay check. A pay-now click records analytics, checks for a saved card and
 * user details, then posts a BookingPost built from the seats or the option quantities, and the
 * post's result closes the screen with RESULT_OK or RESULT_ERROR.
 */
package com.galvaria.ui.eventbooking;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.EventGroupData;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.proto.BookingPost;
import com.galvaria.proto.PaymentGateway;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.Session;
import com.galvaria.proto.TicketGroupPost;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.Screen;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.reporting.analytics.TrackableEventWithVarName;
import com.galvaria.reporting.analytics.TrackingPropertyBuilder;
import com.galvaria.seatmaps.EventBookingOption;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;

public class EventsBookingSummaryPresenter {

    public static final String GENERIC_ERRROR_MESSAGE = "Booking has failed, please reload and try again.";
    /**
     * Compared case-insensitively against a payment method's card type to choose the PayPal label
     * over the card description.
     */
    public static final String PAYPAL_METHOD = "PayPal";

    public static final int RESULT_OK = Activity.RESULT_OK;
    /**
     * Custom code for every failure close; the success code reuses the Activity constant.
     */
    public static final int RESULT_ERROR = 2;

    private final UserInterface view;
    private final ApiProvider apiProvider;
    private final BraintreeWrapper braintreeWrapper;
    private final BookingPojo bookingPojo;
    private final EventGroupData eventGroupData;
    private final AnalyticsWrapper analyticsWrapper;
    private final DateTimeFormatter timeFormatter;

    private final EndPointProvider paymentGatewayProvider;
    private final EndPointProvider bookingPostProvider;

    private static final DateTimeFormatter dateFormatter = DateTimeFormatter
            .ofPattern("EEE dd MMM");

    /**
     * All three totals are fixed at construction, so later changes to credits or to the selected
     * options are not reflected on this screen.
     */
    private final double subtotal;
    private final double rewards;
    private final double totalTransacted;

    /**
     * Set when a pay attempt found no saved card, and nothing in this class clears it, so later
     * confirm attempts are tracked with "CF" instead of "CT".
     */
    private boolean confirmBookingUserCardDetailsMissing = false;

    public EventsBookingSummaryPresenter(@NonNull final UserInterface view, @NonNull final ApiProvider apiProvider,
                                         @NonNull final BraintreeWrapper braintreeWrapper, @NonNull final BookingPojo bookingPojo, EventGroupData eventGroupData,
                                         @NonNull final AnalyticsWrapper analyticsWrapper, @NonNull String timeFormattingPattern) {

        this.view = view;
        this.apiProvider = apiProvider;
        this.braintreeWrapper = braintreeWrapper;
        this.eventGroupData = eventGroupData;
        this.analyticsWrapper = analyticsWrapper;
        this.bookingPojo = bookingPojo;

        // Every later iterator().next() on the options map relies on this check, since an empty
        // map would fail there.
        if (bookingPojo.getEventBookingOptions() == null || bookingPojo.getEventBookingOptions().isEmpty()) {
            throw new RuntimeException("No booking options selected!");
        }

        timeFormatter = DateTimeFormatter.ofPattern(timeFormattingPattern);

        paymentGatewayProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_GATEWAY);
        bookingPostProvider = apiProvider.getEndPointProvider(EndPointList.BOOKING_POST);

        // The presenter registers no listener for this refresh and never reads its result.
        apiProvider.getEndPointProvider(EndPointList.DEVICE).refreshData();

        // Order matters: calculateRewards reads subtotal and calculateTotalTransacted reads both,
        // so computing rewards first would see a subtotal of 0.0 and give zero rewards.
        subtotal = calculateSubtotal();
        rewards = calculateRewards();
        totalTransacted = calculateTotalTransacted();

        view.initCartWith(totalTransacted, eventGroupData.currencyCode);
    }

    /**
     * Example: a subtotal of 35.0 with 10.0 in credits gives 25.0; with 50.0 in credits, rewards
     * cap at 35.0 and the total is 0.0.
     */
    private double calculateTotalTransacted() {
        return subtotal - rewards;
    }

    /**
     * Uses getPrice, the per-unit price that setBookingFees compares with getInitialPrice, times
     * quantity; two at 12.5 plus one at 10.0 gives 35.0.
     */
    private double calculateSubtotal() {
        double sum = 0;
        for (Map.Entry<EventBookingOption, Integer> row: bookingPojo.getEventBookingOptions().entrySet()) {
            sum += row.getValue() * row.getKey().getPrice();
        }
        return sum;
    }

    /**
     * Credits are capped at the subtotal, so subtotal minus rewards can never fall below zero.
     */
    private double calculateRewards() {
        double maxCredits = apiProvider.getUserCredits(eventGroupData.currencyCode);
        return Math.min(subtotal, maxCredits);
    }

    /**
     * The dialog shown here stays up through Braintree setup and drawUi until setAndroidPay or an
     * Android Pay callback hides it.
     */
    public void initialize() {
        view.showLoadingDialog();

        // If gateway data is already cached, Braintree starts at once; otherwise a one-shot
        // listener waits for a refresh.
        PaymentGateway paymentGateway = ((PaymentGateway) paymentGatewayProvider.getData());

        if(paymentGateway != null) {
            braintreeWrapper.initializeBraintree(paymentGateway.getClientToken(), paymentGateway.getBraintreeEnvironment());
        } else {
            paymentGatewayProvider.addApiProviderListener(new ApiProviderListener() {
                @Override
                public void onDataLoaded(EndPointProvider provider, Object providerData) {
                    // Removes itself first so later loads on this shared provider don't initialize
                    // Braintree again.
                    paymentGatewayProvider.removeApiProviderListener(this);
                    PaymentGateway paymentGateway = ((PaymentGateway) providerData);
                    braintreeWrapper.initializeBraintree(paymentGateway.getClientToken(), paymentGateway.getBraintreeEnvironment());
                }

                @Override
                public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                    paymentGatewayProvider.removeApiProviderListener(this);
                    // A gateway failure is not retried; the screen closes with the generic
                    // message.
                    view.closeWithResultAndMessage(RESULT_ERROR, GENERIC_ERRROR_MESSAGE);
                }
            });

            paymentGatewayProvider.refreshData();
        }
    }

    /**
     * Runs only from onBraintreeSetupFinished. setAndroidPay comes last because it decides whether
     * the loading dialog closes now or after the Android Pay check.
     */
    private void drawUi() {
        view.makeUiVisible();

        registerCustomerInterest();
        recordPageView();
        setToolbar();
        setTicketType();
        setBookingFees();
        setSubTotal();
        setRewards();
        setTotal();
        setPaymentCard();
        setActionLabel();
        setAndroidPay();
    }

    private void setAndroidPay() {
        // A zero total, whether from a free event or from credits covering everything, skips
        // Android Pay and closes the loading dialog.
        if (totalTransacted == 0) {
            view.hideLoadingDialog();
        } else {
            view.asyncCheckIsAndroidPayEnabled();
        }
    }

    private void setActionLabel() {
        // The branches test subtotal, not the total, so with no card and credits covering a 35.0
        // subtotal, the button still asks the user to add a card.
        if (!hasPaymentMethod() && subtotal > 0) {
            view.setBuyButtonLabelToAddCard();
        } else if (subtotal == 0) {
            view.setBuyButtonLabelToConfirm();
        } else {
            view.setBuyButtonLabelToPayNow();
        }
    }

    private void recordPageView() {
        TrackingPropertyBuilder trackingPropertyBuilder = analyticsWrapper.track()
                .withEventGroup(eventGroupData)
                .withEventSource(bookingPojo.getEventSource());

        // Seated bookings also record performance and seat data, and the performance comes from
        // the first option in the map.
        if (bookingPojo.getSeatBlock() != null && bookingPojo.getSeats() != null) {
            EventBookingOption uniqueTicketOption = bookingPojo.getEventBookingOptions().keySet().iterator().next();
            trackingPropertyBuilder.withPerformance(uniqueTicketOption.getPerformance(), eventGroupData.timeZoneId);
            trackingPropertyBuilder.withApiSeatGroup(bookingPojo.getSeatBlock(), bookingPojo.getSeats());
        }

        trackingPropertyBuilder.withPage(Screen.BASKET);
    }

    /**
     * Posts a booking_attempted interest for the event group every time the UI is drawn, without
     * waiting for a response.
     */
    private void registerCustomerInterest() {
        Map<String, String> customerInterest = new ArrayMap<>();
        customerInterest.put("interest_type", "booking_attempted");
        customerInterest.put("event_group", eventGroupData.resourceUri);
        apiProvider.getEndPointProvider(EndPointList.CUSTOMER_INTEREST_POST).postData(customerInterest);
    }

    private void setSubTotal() {
        view.setSubtotal(subtotal);
    }

    private void setTotal() {
        view.setTotal(totalTransacted);
    }

    private void setRewards() {
        // The subtotal row appears only together with rewards; without credits, only the total is
        // shown.
        if (rewards > 0) {
            view.setRewards(rewards);
            view.showRewards(rewards);
            view.showSubtotal();
        } else {
            view.hideSubtotal();
            view.hideRewards();
        }
    }

    @Nullable
    private PaymentMethod getPaymentMethod() {
        Session session = apiProvider.getCurrentSession();
        // Only the first saved method is used, here and for the card_type analytics property.
        List<PaymentMethod> paymentsList = session.getCustomer().getCreditCard();

        return paymentsList.isEmpty() ? null : paymentsList.get(0);
    }

    /**
     * When a method exists, this also re-applies the buy-button label; with none, the payment row
     * is hidden and the label set by drawUi stands.
     */
    public void setPaymentCard() {
        PaymentMethod paymentMethod = getPaymentMethod();

        if (paymentMethod != null) {
            if (PAYPAL_METHOD.equalsIgnoreCase(paymentMethod.getCardType())) {
                view.setPayPalLabel(paymentMethod.getCardType() + " " + paymentMethod.getSuffix());
            } else {
                view.setCreditCardDescription(paymentMethod.getCardType(), paymentMethod.getSuffix());
            }
            setActionLabel();

        } else {
            view.hidePaymentMethod();
        }
    }

    private void setTicketType() {
        // A null seat list marks a deal with one row per option; a seated booking shows a single
        // row for the first option.
        if (bookingPojo.getSeats() == null) {
            setTicketDescriptionsForDeals();
        } else {
            setTicketDescriptionsForPerformances();
        }
    }

    private void setTicketDescriptionsForPerformances() {
        List<ApiSeat> seats = bookingPojo.getSeats();

        if (seats == null) {
            throw new IllegalArgumentException("Can't book without seat info!");
        }

        Map.Entry<EventBookingOption, Integer> uniqueBookingOptionEntry = bookingPojo.getEventBookingOptions().entrySet().iterator().next();

        EventBookingOption uniqueTicketOption = uniqueBookingOptionEntry.getKey();
        Integer quantity = uniqueBookingOptionEntry.getValue();

        List<String> descriptions = Collections.singletonList(uniqueTicketOption.getOptionDescription());
        // Priced at the initial price times quantity, so any fee appears in the separate booking
        // fees row; 2 at 10.0 gives 20.0.
        List<Double> prices = Collections.singletonList(quantity * uniqueTicketOption.getInitialPrice());

        view.setTicketDescriptionsAndPrices(descriptions, prices);
    }

    private void setTicketDescriptionsForDeals() {
        List<String> optionDescriptions = new ArrayList<>();
        List<Double> prices = new ArrayList<>();

        for(Map.Entry<EventBookingOption, Integer> row: bookingPojo.getEventBookingOptions().entrySet()) {
            Integer quantity = row.getValue();
            EventBookingOption eventBookingOption = row.getKey();

            // For a quantity of 2 this yields "2 x " followed by the option description.
            String description = quantity + " x " + eventBookingOption.getOptionDescription();

            optionDescriptions.add(description);
            prices.add(quantity * eventBookingOption.getInitialPrice());
        }

        view.setTicketDescriptionsAndPrices(optionDescriptions, prices);
    }

    private void setBookingFees() {
        double bookingFees = 0;

        for(Map.Entry<EventBookingOption, Integer> row: bookingPojo.getEventBookingOptions().entrySet()) {
            EventBookingOption option = row.getKey();
            // The per-unit difference between charged and initial price, times quantity: price
            // 12.5, initial 10.0 and quantity 2 give fees of 5.0, and a negative sum means the
            // options are discounted.
            bookingFees += (option.getPrice() - option.getInitialPrice()) * row.getValue();
        }

        if (bookingFees == 0) {
            view.hideBookingFees();
        } else if (bookingFees > 0) {
            view.showBookingFees();
            view.setBookingFees(bookingFees);
        } else {//display discounts
            // The negative sum is passed unchanged.
            view.setDiscount(bookingFees);
        }
    }

    private void setToolbar() {
        EventBookingOption eventBookingOption = bookingPojo.getEventBookingOptions().keySet().iterator().next();

        view.setToolbar(bookingPojo.getEventTitle(), getFormattedDateTime(), eventBookingOption.getStartTime());
    }

    @NonNull
    private String getFormattedDateTime() {
        ZonedDateTime timestamp = bookingPojo.getEventBookingOptions().keySet().iterator().next().getStartTime();
        // Produces the constructor's time pattern, a middle dot, then the weekday, two-digit day
        // and month abbreviations.
        return timeFormatter.format(timestamp) + " \u00b7 " + dateFormatter.format(timestamp);
    }

    private void verifyPaymentDetailsAndSendRequest() {
        // The checks run in order: a missing card blocks first unless the subtotal is zero, then
        // missing user details, and only when both pass is the booking posted.
        if (!isEventFree() && !hasPaymentMethod()) {
            view.showAddPaymentMethodScreen();

            confirmBookingUserCardDetailsMissing = true;

            trackBookingError("User missing credit card details");

        } else if (!hasUserDetails()) {
            view.showAddUserDetails();
            trackBookingError("Missing user details");
        } else {
            trackBookingAttempted(confirmBookingUserCardDetailsMissing);
            makeBookingWithSavedPaymentMethod();
        }
    }

    private boolean hasUserDetails() {
        return view.hasUserDetails();
    }

    private boolean hasPaymentMethod() {
        return getPaymentMethod() != null;
    }

    private boolean isEventFree() {
        return subtotal == 0;
    }

    private void trackBookingAttempted(boolean confirmBookingUserCardDetailsMissing) {

        String loginTrack = "UT";
        // Only the card flag varies here; the first label is constant.
        String userCardState = (confirmBookingUserCardDetailsMissing) ? "CF" : "CT";

        analyticsWrapper.track(TrackableEventWithVarName.buildFrom(
                TrackableEvent.BOOKING_CONFIRM_ATTEMPTED, loginTrack, userCardState)
        );

    }

    private void trackBookingError(String error) {
        Map<String, Object> props = new ArrayMap<>();
        props.put("error", error);
        analyticsWrapper.trackDealFromBookingPojo(TrackableEvent.EventAction.BOOKING_ERROR, bookingPojo, eventGroupData,
                getAnalyticsProps(props));
    }

    /**
     * Adds to and returns the given map, or a new one when it is null, so the caller's own keys,
     * such as the error or totals, travel with the product list.
     */
    private Map<String, Object> getAnalyticsProps(Map<String, Object> props) {
        if (props == null) {
            props = new ArrayMap<>();
        }
        props.put("products", buildProducts(bookingPojo.getEventBookingOptions()));
        props.put("number_of_ticket_types", bookingPojo.getEventBookingOptions().size());
        Session session = apiProvider.getCurrentSession();
        if (session != null
                && session.getCustomer() != null
                && session.getCustomer().getCreditCard() != null
                && !session.getCustomer().getCreditCard().isEmpty()) {
            props.put("card_type", session.getCustomer().getCreditCard().get(0).getCardType());
        }
        return props;
    }

    @NonNull
    private List<Map<String, Object>> buildProducts(Map<EventBookingOption, Integer> eventBookingOptions) {
        List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
        for (Map.Entry<EventBookingOption, Integer> eventBookingOptionsEntry : eventBookingOptions.entrySet()) {
            EventBookingOption ticketType = eventBookingOptionsEntry.getKey();
            Integer quantityForType = eventBookingOptionsEntry.getValue();
            Map<String, Object> product = new ArrayMap<>();
            product.put("ticket_type_id", ticketType.getEventResourceUri());
            product.put("ticket_type_name", ticketType.getOptionDescription());
            product.put("ticket_type_quantity", quantityForType);
            products.add(product);
        }
        return products;
    }

    /**
     * Cancels only the booking post, not a pending gateway refresh.
     */
    public void onLoadingDialogCancelled() {
        bookingPostProvider.cancelLoading();
    }

    private void makeBookingWithSavedPaymentMethod() {
        BookingPost booking = prepareBookingObject();
        PaymentMethod paymentMethod = getPaymentMethod();
        // A free booking can get here with no card, and then the card field is left unset.
        if (paymentMethod != null) {
            booking.setCreditCard(paymentMethod.getResourceUri());
        }
        postBooking(booking);
    }

    /**
     * Sends the wallet nonce instead of a saved card URI, and goes straight to posting without the
     * card and user-details checks in verifyPaymentDetailsAndSendRequest.
     */
    public void makeBookingWithAndroidPay(String paymentMethodNonce) {
        BookingPost booking = prepareBookingObject();
        booking.setNonce(paymentMethodNonce);
        postBooking(booking);
    }

    private void postBooking(BookingPost booking) {

        // Registered before postData and removed on either outcome, so handlers don't pile up
        // across posts.
        bookingPostProvider.addApiProviderListener(new ApiProviderListener() {

            @Override
            public void onDataLoaded(EndPointProvider provider, Object providerData) {
                bookingPostProvider.removeApiProviderListener(this);
                trackPurchase();
                view.closeWithResultAndMessage(RESULT_OK, "Booking complete!");
            }

            @Override
            public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                bookingPostProvider.removeApiProviderListener(this);
                onPurchaseFailed(debugMsg, errorCode);
            }
        });

        bookingPostProvider.postData(booking);

    }

    @NonNull
    private BookingPost prepareBookingObject() {
        BookingPost booking = new BookingPost();

        List<ApiSeat> apiSeats = bookingPojo.getSeats();
        SeatBlock selectedSeatBlock = bookingPojo.getSeatBlock();

        // A seated booking sends one ticket group with the seat block's event URI and the seat
        // list; otherwise each option becomes a group with its quantity.
        if (apiSeats != null && selectedSeatBlock != null) {
            TicketGroupPost ticketGroup = new TicketGroupPost(selectedSeatBlock.getEventUri(), apiSeats);
            booking.getTicketGroups().add(ticketGroup);
        } else {
            for (Map.Entry<EventBookingOption, Integer> eventBookingOption : bookingPojo.getEventBookingOptions().entrySet()) {
                TicketGroupPost ticketGroup = new TicketGroupPost(eventBookingOption.getKey().getEventResourceUri(), eventBookingOption.getValue());
                booking.getTicketGroups().add(ticketGroup);
            }
        }

        // Sends the amount charged after credits, with the credits as a separate field: a 35.0
        // subtotal with 10.0 in credits sends 25.0 and 10.0.
        booking.setPaymentAmount(totalTransacted);
        booking.setCreditAmount(rewards);
        booking.setDeviceData(braintreeWrapper.getDeviceData());

        return booking;
    }

    private void onPurchaseFailed(String debugMsg, int errorCode) {
        // An error code of 0 skips the error analytics event, but the screen still closes with the
        // debug message.
        if (errorCode != 0) {
            analyticsWrapper.track().withKeyValue("Message", "BOOKING_POST: " + debugMsg).withEvent(TrackableEvent.ERROR);
        }

        view.closeWithResultAndMessage(RESULT_ERROR, debugMsg);
    }

    private void trackPurchase() {
        // The stored count plus one, so the tracked value includes this booking.
        int nPastBooking = apiProvider.getSettingsApplication().getNumOfPastBookings();
        Map<String, Object> extra = new ArrayMap<>();
        extra.put("Total Paid", subtotal);
        extra.put("Total Ticket Value", subtotal);
        extra.put("Total Transacted", totalTransacted);
        extra.put("Number Of Past Bookings", nPastBooking + 1);

        analyticsWrapper.trackPurchase(bookingPojo, eventGroupData, getAnalyticsProps(extra), subtotal, totalTransacted);
    }

    public void onFeaturesUpdated() {
        // Reveals and refreshes the payment row only once a method exists; otherwise does nothing.
        if (hasPaymentMethod()) {
            view.showPaymentMethod();
            setPaymentCard();
        }
    }

    public void onPayNowClicked() {
        view.showLoadingDialog();

        // Uses the same seat-booking test as recordPageView; deals use the bookingPojo-based event
        // with product properties.
        if (bookingPojo.getSeatBlock() != null && bookingPojo.getSeats() != null) {
            EventBookingOption uniqueTicketOption = bookingPojo.getEventBookingOptions().keySet().iterator().next();
            analyticsWrapper.track()
                    .withEventGroup(eventGroupData)
                    .withEventSource(bookingPojo.getEventSource())
                    .withPerformance(uniqueTicketOption.getPerformance(), eventGroupData.timeZoneId)
                    .withApiSeatGroup(bookingPojo.getSeatBlock(), bookingPojo.getSeats())
                    .withEvent(TrackableEvent.EventAction.BOOKING_ATTEMPTED);
        } else {
            analyticsWrapper.trackDealFromBookingPojo(TrackableEvent.EventAction.BOOKING_ATTEMPTED, bookingPojo, eventGroupData,
                    getAnalyticsProps(null));
        }
        verifyPaymentDetailsAndSendRequest();
    }

    public void onBackButtonPressed() {
        analyticsWrapper.trackDealFromBookingPojo(TrackableEvent.EventAction.BOOKING_CANCELED, bookingPojo, eventGroupData, getAnalyticsProps(null));
    }

    /**
     * Braintree success is the only path that draws the summary.
     */
    public void onBraintreeSetupFinished() {
        drawUi();
    }

    public void onBraintreeSetupFailed() {
        view.closeWithResultAndMessage(RESULT_ERROR, GENERIC_ERRROR_MESSAGE);
    }

    /**
     * Shows the Android Pay button right away while the pre-auth check runs, and the loading
     * dialog stays up.
     */
    public void onAndroidPayEnabled() {
        view.checkAndroidPayPreAuth();
        view.showAndroidPayBuyButton();
    }

    public void onAndroidPayNotEnabled() {
        view.hideLoadingDialog();
    }

    public void onAndroidPayPaymentFailed() {
        view.hideLoadingDialog();
        view.showAndroidPayFailedDialog();
    }

    public void onAndroidPayPreAuthResult(boolean isUserPreAuthorized) {
        // A pre-authorised user goes on to load the masked wallet, and the dialog stays up until
        // the received or null callback; otherwise the Android Pay method row is hidden.
        if (isUserPreAuthorized) {
            view.loadMaskedWallet();
        } else {
            view.hideAndroidPayPaymentMethodUi();
            view.hideLoadingDialog();
        }
    }

    public void onPreAuthorizedMaskedWalletReceived() {
        view.showAndroidPayPaymentMethodUi();
        view.hideLoadingDialog();
    }

    public void onChangeAndroidPayMethod() {
        view.refreshAndroidPayPaymentMethod();
    }

    /**
     * Ends the chain without showing the Android Pay method row.
     */
    public void onPreAuthorizedMaskedWalletNull() {
        view.hideLoadingDialog();
    }
}
