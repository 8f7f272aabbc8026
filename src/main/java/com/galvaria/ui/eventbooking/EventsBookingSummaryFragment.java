/*
 * Shows a booking summary (ticket lines, subtotal, fees or discount, rewards, total and payment
 * method) and drives payment by card or Android Pay. The presenter created in onCreate makes the
 * decisions and calls back into the UserInterface and BraintreeWrapper methods here, which update
 * views or start Google Wallet and Braintree requests. Wallet results arrive through
 * onActivityResult keyed by private request codes and go back to the presenter. The Android Pay
 * path runs masked wallet, full wallet, Braintree nonce, then presenter.makeBookingWithAndroidPay.
 * The cart and Braintree must be set up before any masked wallet request is built.
 */
package com.galvaria.ui.eventbooking;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.data.BraintreeEnvironment;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWallet;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWallet;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.google.android.gms.wallet.fragment.SupportWalletFragment;
import com.google.android.gms.wallet.fragment.WalletFragmentInitParams;
import com.galvaria.R;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.util.AndroidDateUtil;
import com.galvaria.util.StringUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

/**
 * A screen that shows a summary of booking details and allows user to make a purchase if valid.
 */
public class EventsBookingSummaryFragment extends BaseFragment implements UserInterface, BraintreeWrapper, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Public request code, kept apart from the private Wallet codes 500 to 504 below, each of
     * which has its own case in onActivityResult.
     */
    public static final int REQ_BOOKING_REQUEST = 505;
    private static final int REQ_MASKED_WALLET = 500;
    private static final int REQ_FULL_WALLET = 501;
    private static final int REQ_PRE_AUTH = 502;
    private static final int REQ_LOAD_PRE_AUTH_MASKED_WALLET = 503;
    private static final int REQ_CHANGE_ANDROID_PAY_METHOD = 504;
    /**
     * Intent extra key under which closeWithResultAndMessage puts the message for the caller.
     */
    public static final String REQ_PURCHASE_RESULT_MESSAGE = "purchaseResultMessage";
    private EventsBookingSummaryPresenter presenter;
    /**
     * Argument key shared by createBundleWithBookingPojo and onCreate; the POJO travels as a
     * Serializable.
     */
    private static final String KEY_BOOKING_POJO = "bookingPojo";
    /**
     * Assigned only in the successful setup callback of initializeBraintree, so methods that use
     * it must not run before the presenter receives onBraintreeSetupFinished.
     */
    private Braintree braintree;
    /**
     * Masked wallet from the pre-authorized path. It is replaced by the load and change-method
     * results and read to show and change the Android Pay method.
     */
    private MaskedWallet preAuthorizedMaskedWallet;
    /**
     * Parsed in initializeBraintree and passed to Braintree when collecting device data.
     */
    private BraintreeEnvironment braintreeEnvironment;

    /**
     * Callers put this bundle into the fragment's arguments; onCreate throws if the POJO is
     * missing.
     */
    public static Bundle createBundleWithBookingPojo(BookingPojo bookingPojo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(KEY_BOOKING_POJO, bookingPojo);
        return bundle;
    }

    @OnClick(R.id.pay_now_btn)
    public void onPayNowClicked() {
        // The presenter decides what the button does in the current state, matching the label it
        // set (confirm, pay now or add card).
        presenter.onPayNowClicked();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Timber.d("Req code %d, result code %d, data %s", requestCode, resultCode, data);

        // Each case maps a Wallet or details request code to a presenter callback; any other code
        // is ignored after the superclass call.
        switch (requestCode) {
            case REQ_MASKED_WALLET:
                // Both a data intent and a masked wallet extra are needed. Missing either one, or
                // a result other than OK, is reported to the presenter as a failed Android Pay
                // payment.
                if (data != null && data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET) != null) {
                    if (resultCode == Activity.RESULT_OK) {
                        MaskedWallet maskedWallet =
                                data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);

                        String googleTransactionId = maskedWallet.getGoogleTransactionId();

                        Timber.d("Masked wallet %s", maskedWallet.getEmail());
                        Timber.d("Google trans id %s", googleTransactionId);

                        // The loading dialog covers the wait until the full wallet result comes
                        // back under REQ_FULL_WALLET.
                        showLoadingDialog();

                        // Request full wallet.
                        Timber.d("Making full wallet request");

                        // The full wallet is requested for the same Google transaction id and the
                        // cart built by initCartWith, so the amount matches the masked request.
                        FullWalletRequest request = FullWalletRequest.newBuilder()
                                .setGoogleTransactionId(googleTransactionId)
                                .setCart(cart)
                                .build();
                        Wallet.Payments.loadFullWallet(googleApiClient, request, REQ_FULL_WALLET);
                    } else {
                        Timber.w("Failed to obtain a masked wallet, result code is %d", resultCode);
                        presenter.onAndroidPayPaymentFailed();
                    }
                } else {
                    Timber.w("No masked wallet received, result code is %d", resultCode);
                    presenter.onAndroidPayPaymentFailed();
                }
                break;

            case REQ_FULL_WALLET:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    FullWallet fullWallet = data.getParcelableExtra(WalletConstants.EXTRA_FULL_WALLET);

                    if (fullWallet == null) {
                        Timber.w("Failed to obtain a full wallet, result code is %d", resultCode);
                        presenter.onAndroidPayPaymentFailed();
                    } else {
                        Timber.d("Received full wallet payment token");

                        // Listeners are registered before Braintree is asked to convert the full
                        // wallet response, so the nonce or the error has a receiver. Each listener
                        // removes itself once it has run.
                        braintree.addListener(new Braintree.PaymentMethodNonceListener() {
                            @Override
                            public void onPaymentMethodNonce(String paymentMethodNonce) {
                                Timber.d("Received nonce from Braintree, making Android Pay Payment");
                                // The nonce is what the presenter sends with the booking; the full
                                // wallet object is not stored.
                                presenter.makeBookingWithAndroidPay(paymentMethodNonce);
                                braintree.removeListener(this);
                            }
                        });

                        braintree.addListener(new Braintree.ErrorListener() {
                            @Override
                            public void onUnrecoverableError(Throwable throwable) {
                                Timber.e(throwable, "Failed to get android pay nonce");
                                presenter.onAndroidPayPaymentFailed();
                                braintree.removeListener(this);
                            }

                            @Override
                            public void onRecoverableError(ErrorWithResponse error) {
                                Timber.e("Failed to get android pay nonce %s", error.toString());
                                presenter.onAndroidPayPaymentFailed();
                                braintree.removeListener(this);
                            }
                        });
                        braintree.getNonceFromAndroidPayFullWalletResponse(resultCode, data);
                    }
                } else {
                    Timber.w("Failed to obtain a full wallet, result code is %d", resultCode);
                    presenter.onAndroidPayPaymentFailed();
                }
                break;

            // Request code 100 is used by both showAddPaymentMethodScreen and showAddUserDetails.
            // Either one returning with any result other than RESULT_CANCELED tells the presenter
            // that features were updated.
            case 100:
                if (resultCode != Activity.RESULT_CANCELED) {
                    presenter.onFeaturesUpdated();
                }
                break;

            case REQ_PRE_AUTH:
                // Reads the pre-authorization flag from the extra under this key, defaulting to
                // false when the extra is absent.
                boolean isUserPreAuthorized = data.getBooleanExtra("com.google.android.gm.wallet.EXTRA_IS_USER_PREAUTHORIZED", false);
                Timber.d("Preauth %s", String.valueOf(isUserPreAuthorized));
                presenter.onAndroidPayPreAuthResult(isUserPreAuthorized);
                break;

            case REQ_LOAD_PRE_AUTH_MASKED_WALLET:
                Timber.d("Received masked wallet");

                // A null intent and an intent without a masked wallet both go to
                // onPreAuthorizedMaskedWalletNull; only a present wallet is kept.
                if (data != null) {
                    preAuthorizedMaskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                    if (preAuthorizedMaskedWallet != null) {
                        presenter.onPreAuthorizedMaskedWalletReceived();
                    } else {
                        presenter.onPreAuthorizedMaskedWalletNull();
                    }
                } else {
                    presenter.onPreAuthorizedMaskedWalletNull();
                }
                break;

            case REQ_CHANGE_ANDROID_PAY_METHOD:
                Timber.d("Received change android pay method response");
                // With data, the field is overwritten even if the extra is absent, leaving it
                // null. Without data, the previous wallet and label stay as they were.
                if (data != null) {
                    preAuthorizedMaskedWallet = data.getParcelableExtra(WalletConstants.EXTRA_MASKED_WALLET);
                    presenter.onChangeAndroidPayMethod();
                }
                break;
        }
    }

    /**
     * Parent activity should instantiate this fragment using {@link #createBundleWithBookingPojo(BookingPojo)}
     *
     * @param savedInstanceState the data is saved into savedInstanceState when config change happens
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws before any presenter exists if the argument POJO or the cached event group data
        // is missing, since both feed the presenter and the currency formatter.
        BookingPojo bookingPojo = (BookingPojo) getArguments().getSerializable(KEY_BOOKING_POJO);

        EventGroupData eventGroupData = MemoryCache.INSTANCE.getEventGroupData();

        if (bookingPojo == null || eventGroupData == null) {
            // Not supposed to happen since all required argument must be provided.
            throw new RuntimeException("Can't open booking fragment with an empty booking POJO");
        }

        // The formatter must exist before any amount setter runs, so it is created before the
        // presenter that drives those setters.
        initializePriceFormatter(eventGroupData.currencyCode);

        // Passes this fragment twice, since it implements both UserInterface and BraintreeWrapper;
        // the localized time pattern comes from the device context.
        presenter = new EventsBookingSummaryPresenter(this, apiProvider, this, bookingPojo,
                eventGroupData, analyticsWrapper, AndroidDateUtil.getLocalizedPatternForTime(getContext()));

        // The Google client is only built here; onStart connects it and onStop disconnects it.
        initializeGoogleClient();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (googleApiClient != null) {
            googleApiClient.connect();
        }

        // The current color is saved before being overridden so onStop can restore it.
        saveCurrentStatusBarColor();
        setStatusBarColor(ContextCompat.getColor(getContext(), R.color.medium_grey));
    }

    @Override
    public void onStop() {
        super.onStop();

        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }

        // A value of -1 means no color was saved, which is always the case below Lollipop, where
        // saveCurrentStatusBarColor does nothing.
        if (savedStatusBarColor != -1) {
            setStatusBarColor(savedStatusBarColor);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_booking_summary, container, false);

        // Binding runs before presenter.initialize so that any view calls made during
        // initialization find the fields set.
        ButterKnife.bind(this, view);

        // The wallet fragment belongs to the inflated layout and is found through the child
        // fragment manager; showAndroidPayBuyButton initializes it later.
        walletFragment = (SupportWalletFragment)
                getChildFragmentManager().findFragmentById(R.id.wallet_fragment);

        presenter.initialize();

        return view;
    }

    private void initializeGoogleClient() {
        // The Wallet environment comes from an integer resource, unlike the Braintree environment,
        // which is passed in as a string.
        int environment = getResources().getInteger(R.integer.android_pay_environment);

        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Wallet.API, new Wallet.WalletOptions.Builder()
                        .setEnvironment(environment)
                        .build())
                .build();
    }

    private String formatPriceForPay(double totalTransacted) {
        // A fixed English locale gives a dot decimal point and comma grouping whatever the device
        // locale; for example, 1234.5 becomes 1,234.50.
        return String.format(Locale.ENGLISH, "%1$,.2f", totalTransacted);
    }

    @Override
    public void showAndroidPayBuyButton() {
        // Requires cart and braintree to be set, because getMaskedWalletRequest reads both; a
        // wallet chosen through this button returns under REQ_MASKED_WALLET.
        androidPayFrame.setVisibility(View.VISIBLE);

        MaskedWalletRequest request = getMaskedWalletRequest();

        WalletFragmentInitParams.Builder startParamsBuilder = WalletFragmentInitParams.newBuilder()
                .setMaskedWalletRequest(request)
                .setMaskedWalletRequestCode(REQ_MASKED_WALLET);

        walletFragment.initialize(startParamsBuilder.build());
    }

    @Override
    public void makeUiVisible() {
        mainPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Performs the workaround to obtain the system default statusbar color so that it can set
     * to the system by calling {@link #setStatusBarColor(int)}
     */
    private void saveCurrentStatusBarColor() {
        // Reading the window status bar color is only available from Lollipop on, so older
        // versions keep the -1 marker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            savedStatusBarColor = getActivity().getWindow().getStatusBarColor();
        }
    }

    private void setStatusBarColor(@ColorInt int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(color);
        }
    }

    private void initializePriceFormatter(String currencyCode) {
        // Uses the default locale for symbol placement and separators but the event's currency;
        // Currency.getInstance throws IllegalArgumentException for an unknown code.
        numFormat = NumberFormat.getCurrencyInstance();

        numFormat.setCurrency(Currency.getInstance(currencyCode));
        // Forces at least two decimals even for a currency whose default has none, so 500 in a
        // zero-decimal currency still prints two decimal places.
        numFormat.setMinimumFractionDigits(2);
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    public void setToolbar(String eventTitle, String formattedDate, ZonedDateTime eventTime) {
        toolbar.setTitle(eventTitle);

        String eventTimeStr = StringUtil.formatTimeString(getContext(), eventTime);
        String eventDateStr = StringUtil.formatMediumDate(getContext(), eventTime);

        // The subtitle is the time, a middle dot, then the date, both built from eventTime.
        toolbar.setSubtitle(eventTimeStr + " \u00b7 " + eventDateStr);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter is told first, then the screen closes with RESULT_CANCELED.
                presenter.onBackButtonPressed();
                finish(Activity.RESULT_CANCELED);
            }
        });
    }

    @Override
    public void setTicketDescriptionsAndPrices(List<String> optionDescriptions, List<Double> prices) {
        // Descriptions and prices fill two text views line by line, so both lists must be in the
        // same order and of the same length for the rows to line up.
        String optionDescriptionLabel = TextUtils.join("\n", optionDescriptions);

        StringBuilder pricesLabel = new StringBuilder();
        String separator = "";

        // The separator starts empty so there is no leading newline; for example, prices 10.0 and
        // 5.5 in USD under a US locale give $10.00 and then $5.50 on the next line.
        for (Double price : prices) {
            pricesLabel.append(separator).append(numFormat.format(price));
            separator = "\n";
        }

        ticketType.setText(optionDescriptionLabel);
        ticketAmount.setText(pricesLabel.toString());
    }

    @Override
    public void setSubtotal(double amount) {
        subtotalAmount.setText(numFormat.format(amount));
    }

    @Override
    public void setTotal(double amount) {
        totalAmount.setText(numFormat.format(amount));
    }

    @Override
    public void setRewards(double amount) {
        rewardAmount.setText(numFormat.format(amount));
    }

    private static String formatAndroidPayPaymentMethod(String paymentMethod) {
        // Turns each hyphen into a spaced run of four bullets; for example, Visa-1234 becomes
        // Visa, four bullets, then 1234.
        return paymentMethod.replace("-", " \u2022\u2022\u2022\u2022 ");
    }

    private static String formatCreditCardPaymentMethod(String paymentMethod) {
        // Collapses the three masked digit groups into one run of four bullets; for example, Visa
        // **** **** **** 4242 becomes Visa, four bullets, then 4242.
        return paymentMethod.replace(" **** **** **** ", " \u2022\u2022\u2022\u2022 ");
    }

    @Override
    public void setPayPalLabel(String label) {
        creditCardDescription.setText(label);
    }

    @Override
    public void showAddPaymentMethodScreen() {
        // Shares request code 100 with showAddUserDetails; the result is handled by that case in
        // onActivityResult.
        ensurePaymentDetails(100, 0);
    }

    @Override
    public void setBuyButtonLabelToConfirm() {
        payNowButton.setText(R.string.btn_confirm);
    }

    @Override
    public void initCartWith(double totalTransacted, String currencyCode) {
        // One line item with quantity 1 and unit and line prices equal to the total keeps the
        // items consistent with the cart total. All three prices use formatPriceForPay.
        cart = Cart.newBuilder()
                .setCurrencyCode(currencyCode)
                .setTotalPrice(formatPriceForPay(totalTransacted))
                .addLineItem(LineItem.newBuilder()
                        .setCurrencyCode(currencyCode)
                        .setDescription("Total")
                        .setQuantity("1")
                        .setUnitPrice(formatPriceForPay(totalTransacted))
                        .setTotalPrice(formatPriceForPay(totalTransacted))
                        .build())
                .build();
    }

    @Override
    public void showAddUserDetails() {
        // Also uses request code 100; its result is handled by the same case in onActivityResult.
        ensureUserDetails(100, R.string.user_detail_t_and_c);
    }

    @Override
    public void showLoadingDialog() {
        // Cancelling the dialog dismisses it and notifies the presenter.
        loadingDialog.show(new DialogInterface.OnCancelListener() {
                               @Override
                               public void onCancel(DialogInterface dialog) {
                                   dialog.dismiss();
                                   presenter.onLoadingDialogCancelled();
                               }
                           },
                getString(R.string.progress_please_wait), true);
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialog.hide(true);
    }

    @Override
    public void closeWithResultAndMessage(int resultCode, @NonNull String message) {
        // Reuses any result intent already present and adds the message extra before finishing
        // with the given code.
        if (result == null) {
            result = new Intent();
        }

        result.putExtra(REQ_PURCHASE_RESULT_MESSAGE, message);
        finish(resultCode);
    }

    @Override
    public boolean hasUserDetails() {
        return getFeatureKeeper().hasUserDetails();
    }

    @Override
    public void hidePaymentMethod() {
        paymentMethodSection.setVisibility(View.GONE);
    }

    @Override
    public void showPaymentMethod() {
        paymentMethodSection.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideSubtotal() {
        // The header, amount and separator are toggled together so that no stray separator line
        // remains.
        subtotalHeader.setVisibility(View.GONE);
        subtotalAmount.setVisibility(View.GONE);
        subtotalSeparator.setVisibility(View.GONE);
    }

    @Override
    public void showSubtotal() {
        subtotalHeader.setVisibility(View.VISIBLE);
        subtotalAmount.setVisibility(View.VISIBLE);
        subtotalSeparator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRewards() {
        rewardsHeader.setVisibility(View.GONE);
        rewardAmount.setVisibility(View.GONE);
        rewardsSeparator.setVisibility(View.GONE);
    }

    @Override
    public void showRewards(double rewards) {
        rewardsHeader.setVisibility(View.VISIBLE);
        rewardAmount.setVisibility(View.VISIBLE);
        rewardsSeparator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBookingFees() {
        feesTitle.setVisibility(View.GONE);
        feesAmount.setVisibility(View.GONE);
    }

    @Override
    public void showBookingFees() {
        feesTitle.setVisibility(View.VISIBLE);
        feesAmount.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBookingFees(double bookingFees) {
        feesAmount.setText(numFormat.format(bookingFees));
    }

    @Override
    public void setDiscount(double bookingFees) {
        // Reuses the fees row for a discount by swapping its title; the amount is formatted the
        // same way.
        feesAmount.setText(numFormat.format(bookingFees));
        feesTitle.setText(R.string.discount_label);
    }

    @Override
    public void setBuyButtonLabelToPayNow() {
        payNowButton.setText(R.string.btn_pay_now);
    }

    @Override
    public void setBuyButtonLabelToAddCard() {
        payNowButton.setText(R.string.btn_pay_add_card);
    }

    @Override
    public void asyncCheckIsAndroidPayEnabled() {
        Timber.d("Braintree reports android pay enabled as ... %s", String.valueOf(braintree.isAndroidPayEnabled()));

        // Android Pay counts as enabled only when the Google client exists, Braintree reports it
        // enabled and isReadyToPay returns true. The first two checks are synchronous; the last
        // arrives in a callback.
        if (googleApiClient != null && braintree.isAndroidPayEnabled()) {
            Wallet.Payments.isReadyToPay(googleApiClient)
                    .setResultCallback(new ResultCallback<BooleanResult>() {
                        @Override
                        public void onResult(@NonNull BooleanResult booleanResult) {
                            Timber.d("Google reports android pay enabled as ... %s", String.valueOf(booleanResult.getValue()));

                            if (booleanResult.getValue()) {
                                Timber.w("Android Pay is ENABLED");
                                presenter.onAndroidPayEnabled();
                            } else {
                                Timber.w("Android Pay is not ENABLED");
                                presenter.onAndroidPayNotEnabled();
                            }
                        }
                    });
        } else {
            // Reported synchronously when either local check fails.
            presenter.onAndroidPayNotEnabled();
        }
    }

    @Override
    public void showAndroidPayFailedDialog() {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.android_pay_fail_title)
                .setMessage(R.string.android_pay_fail_message)
                .setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public void showAndroidPayPaymentMethodUi() {
        androidPayMethodPanel.setVisibility(View.VISIBLE);
        // Refreshing right away shows the pre-authorized method if a wallet is already loaded.
        refreshAndroidPayPaymentMethod();
    }

    @Override
    public void setCreditCardDescription(String cardType, String suffix) {
        creditCardDescription.setText(formatCreditCardPaymentMethod(
                getString(R.string.credit_card_label, cardType, suffix)));
    }

    @Override
    public void refreshAndroidPayPaymentMethod() {
        // Shows only the first payment description; with no wallet or no descriptions, the label
        // keeps its previous text.
        if (preAuthorizedMaskedWallet != null && preAuthorizedMaskedWallet.getPaymentDescriptions() != null
                && preAuthorizedMaskedWallet.getPaymentDescriptions().length != 0) {
            String paymentMethod = preAuthorizedMaskedWallet.getPaymentDescriptions()[0];
            paymentMethod = formatAndroidPayPaymentMethod(paymentMethod);
            androidPayMethod.setText(paymentMethod);
        }
    }

    @Override
    public void checkAndroidPayPreAuth() {
        // The answer comes back under REQ_PRE_AUTH.
        Wallet.Payments.checkForPreAuthorization(googleApiClient, REQ_PRE_AUTH);
    }

    @Override
    public void loadMaskedWallet() {
        Timber.d("Loading masked wallet");
        MaskedWalletRequest maskedWalletRequest = getMaskedWalletRequest();
        // Needs cart and braintree set; the result returns under REQ_LOAD_PRE_AUTH_MASKED_WALLET
        // and is stored in preAuthorizedMaskedWallet.
        Wallet.Payments.loadMaskedWallet(googleApiClient, maskedWalletRequest, REQ_LOAD_PRE_AUTH_MASKED_WALLET);
    }

    @Override
    public void hideAndroidPayPaymentMethodUi() {
        androidPayMethodPanel.setVisibility(View.GONE);
    }

    private MaskedWalletRequest getMaskedWalletRequest() {
        // Limits cards to Mastercard and Visa and asks Google to tokenize with Braintree's
        // parameters, so the full wallet can later become a Braintree nonce. Currency and
        // estimated total come from the cart.
        MaskedWalletRequest request = MaskedWalletRequest.newBuilder()
                .setMerchantName(getString(R.string.app_name))
                .setCurrencyCode(cart.getCurrencyCode())
                .setEstimatedTotalPrice(cart.getTotalPrice())
                .addAllowedCardNetwork(WalletConstants.CardNetwork.MASTERCARD)
                .addAllowedCardNetwork(WalletConstants.CardNetwork.VISA)
                .setCart(cart)
                .setPaymentMethodTokenizationParameters(braintree.getAndroidPayTokenizationParameters())
                .build();

        return request;
    }

    @Override
    public void initializeBraintree(@NonNull String clientToken, String braintreeEnvironmentString) {
        // The environment is parsed up front so getDeviceData can use it after setup completes.
        braintreeEnvironment = parseBraintreeEnvironmentString(braintreeEnvironmentString);

        Braintree.setup(getActivity(), clientToken, new Braintree.BraintreeSetupFinishedListener() {
            @Override
            public void onBraintreeSetupFinished(boolean setupSuccessful, Braintree braintree, String errorMessage, Exception exception) {
                // On failure the braintree field is not assigned, so nothing that calls Braintree
                // should run after onBraintreeSetupFailed.
                if (!setupSuccessful) {
                    Timber.e(exception, "Failed to setup braintree");
                    presenter.onBraintreeSetupFailed();
                } else {
                    EventsBookingSummaryFragment.this.braintree = braintree;
                    presenter.onBraintreeSetupFinished();
                }
            }
        });
    }

    private BraintreeEnvironment parseBraintreeEnvironmentString(String braintreeEnvironmentString) {
        BraintreeEnvironment braintreeEnvironment;

        // A null or empty string falls back to PRODUCTION.
        if (TextUtils.isEmpty(braintreeEnvironmentString)) {
            Timber.e("Backend-fed braintree environment is null/empty");
            braintreeEnvironment = BraintreeEnvironment.PRODUCTION;
        } else {
            try {
                // Upper-cases with a fixed locale so the text matches the enum constant name on
                // any device language; for example, production becomes PRODUCTION. A name with no
                // matching constant throws and also falls back to PRODUCTION.
                braintreeEnvironment = BraintreeEnvironment.valueOf(braintreeEnvironmentString.toUpperCase(Locale.ENGLISH));
            } catch (IllegalArgumentException e) {
                Timber.e(e, "Backend-fed braintree environment is invalid: %s. Defaulting to production",
                        braintreeEnvironmentString);
                braintreeEnvironment = BraintreeEnvironment.PRODUCTION;
            }
        }
        return braintreeEnvironment;
    }

    @Override
    public String getDeviceData() {
        // Depends on both braintree and braintreeEnvironment, so it only works after a successful
        // initializeBraintree.
        return braintree.collectDeviceData(getActivity(), braintreeEnvironment);
    }

    @OnClick(R.id.android_pay_change_method_button)
    public void onAndroidPayChangeMethodClicked() {
        // Needs a loaded pre-authorized masked wallet, whose Google and merchant transaction ids
        // identify the wallet to change; the result returns under REQ_CHANGE_ANDROID_PAY_METHOD.
        Wallet.Payments.changeMaskedWallet(googleApiClient,
                preAuthorizedMaskedWallet.getGoogleTransactionId(),
                preAuthorizedMaskedWallet.getMerchantTransactionId(),
                REQ_CHANGE_ANDROID_PAY_METHOD);
    }

    @Override
    public boolean onBackPressed() {
        // The presenter is notified first, then the base class decides whether the press is
        // consumed.
        presenter.onBackButtonPressed();
        return super.onBackPressed();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; no presenter callback follows a connection failure here.
        Timber.e("onConnectionFailed: %s", connectionResult.getErrorMessage());
    }

    /**
     * The view fields are set by ButterKnife.bind in onCreateView and cleared by the binder's
     * unbind; they are not private because the binder writes them directly.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.booking_ticket_type)
    TextView ticketType;
    @Bind(R.id.booking_ticket_amount)
    TextView ticketAmount;

    @Bind(R.id.booking_subtotal_amount)
    TextView subtotalAmount;
    @Bind(R.id.booking_total_amount)
    TextView totalAmount;
    @Bind(R.id.booking_reward_amount)
    TextView rewardAmount;
    @Bind(R.id.booking_credit_card_description)
    TextView creditCardDescription;
    @Bind(R.id.booking_subtotal_header)
    TextView subtotalHeader;
    @Bind(R.id.booking_rewards_header)
    TextView rewardsHeader;
    @Bind(R.id.booking_subtotal_separator)
    View subtotalSeparator;
    @Bind(R.id.booking_rewards_separator)
    View rewardsSeparator;
    @Bind(R.id.payment_method_panel)
    ViewGroup paymentMethodSection;

    @Bind(R.id.booking_fees_title)
    TextView feesTitle;
    @Bind(R.id.booking_fees_amount)
    TextView feesAmount;

    @Bind(R.id.pay_now_btn)
    Button payNowButton;
    @Bind(R.id.android_pay_frame)
    FrameLayout androidPayFrame;
    @Bind(R.id.main_panel)
    ViewGroup mainPanel;
    @Bind(R.id.android_pay_method_panel)
    ViewGroup androidPayMethodPanel;
    @Bind(R.id.android_pay_method)
    TextView androidPayMethod;

    /**
     * Created in onCreate from the event currency and used by every amount setter.
     */
    private NumberFormat numFormat;
    /**
     * Built by initCartWith and read by getMaskedWalletRequest and the full wallet request, so it
     * must be set before either runs.
     */
    private Cart cart;
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Found in onCreateView; the masked wallet it produces returns under REQ_MASKED_WALLET.
     */
    SupportWalletFragment walletFragment;
    /**
     * -1 marks that no color has been saved.
     */
    private int savedStatusBarColor = -1;
}
