/*
 * Declares the screen operations the booking summary presenter drives: the cart and price rows,
 * buy-button labels, payment method display, Android Pay steps, the loading dialog, and closing
 * the screen with a result.
 */
package com.galvaria.ui.eventbooking;

import android.support.annotation.NonNull;

import java.util.List;

import org.threeten.bp.ZonedDateTime;

interface UserInterface {
    void initCartWith(double transactedAmount, String currencyCode);

    void showLoadingDialog();

    void hideLoadingDialog();

    void setBuyButtonLabelToAddCard();

    void setBuyButtonLabelToConfirm();

    void setBuyButtonLabelToPayNow();

    /**
     * Called only for a non-zero total, while the loading dialog is still shown.
     */
    void asyncCheckIsAndroidPayEnabled();

    void hideSubtotal();

    void hideRewards();

    void showSubtotal();

    void setSubtotal(double subtotal);

    void setRewards(double rewards);

    void showRewards(double rewards);

    /**
     * Queried after the payment-method check when pay now is clicked; false leads to
     * showAddUserDetails instead of a booking.
     */
    boolean hasUserDetails();

    void showAddUserDetails();

    void showAddPaymentMethodScreen();

    void setTicketDescriptionsAndPrices(List<String> descriptions, List<Double> prices);

    void hideBookingFees();

    void showBookingFees();

    /**
     * Receives a negative amount: the summed per-unit price minus initial price.
     */
    void setDiscount(double discount);

    void setBookingFees(double bookingFees);

    void setToolbar(String eventTitle, String formattedDateTime, ZonedDateTime startTime);

    void showAndroidPayBuyButton();

    void makeUiVisible();

    void setTotal(double transacted);

    void setPayPalLabel(String payPalLabel);

    void setCreditCardDescription(String cardType, String suffix);

    void hidePaymentMethod();

    void showPaymentMethod();

    void showAndroidPayFailedDialog();

    /**
     * The result is RESULT_OK or RESULT_ERROR, and on booking failure the message is the server's
     * debug message.
     */
    void closeWithResultAndMessage(int result, @NonNull String message);

    void checkAndroidPayPreAuth();

    void loadMaskedWallet();

    void showAndroidPayPaymentMethodUi();

    void refreshAndroidPayPaymentMethod();

    void hideAndroidPayPaymentMethodUi();
}
