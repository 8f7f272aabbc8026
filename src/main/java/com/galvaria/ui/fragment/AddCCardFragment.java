/*
 * Collects a credit card number, expiry and CVV, checks them locally, tokenizes them through
 * Braintree and posts the resulting nonce to the server as the customer's payment method. A PayPal
 * route produces a nonce the same way. showUi drives a two-page ViewFlipper: page 1 is shown while
 * device data and then payment gateway data (holding the Braintree client token) load, and the
 * form on page 0 is shown once both are ready. Submitting calls braintree.tokenize, whose callback
 * onPaymentMethodNonce posts to the payment-method endpoint, and onDataLoaded then closes the
 * fragment with RESULT_OK. CcTextWatcher spaces the card number as it is typed and animates a
 * TickDrawable from the same length and Luhn checks.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.braintreepayments.api.Braintree;
import com.braintreepayments.api.PayPalHelper;
import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.PaymentGateway;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.PaymentMethodPost;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.widget.TickDrawable;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/** lets the customer input their credit card details */
public class AddCCardFragment extends BaseFragment
        implements Braintree.PaymentMethodNonceListener, Braintree.ErrorListener {

    /**
     * Request code handed to startPayWithPayPal; onActivityResult only acts on results carrying
     * this code together with RESULT_OK.
     */
    private static final int RESULT_CODE_PAYPAL = 105;

    /**
     * Each provider is registered with this fragment only while a load or post is pending, and all
     * three are unregistered in onStop.
     */
    private EndPointProvider deviceProvider;
    private EndPointProvider addPaymentProvider;
    private EndPointProvider paymentGatewayProvider;
    private ViewFlipper flipper;

    /**
     * message to display on new load
     */
    private int paymentMsg;

    private View payPalButton;
    private EditText ccNumEditText;

    /**
     * Stays null until setupBraintreePayment builds it from the gateway client token, and showUi
     * checks for null to decide whether gateway data must still be loaded.
     */
    private Braintree braintree;

    /**
     * The card number that was actually sent to server
     * Not the one user entered.
     */
    private String sentCardNumber;

    /**
     * Whether card.io was used to scan the card info
     */
    private boolean usedCardIO;

    /**
     * Keeps only the characters '0' to '9' in order, so "4111 1111-1111" becomes "41111111111" and
     * null becomes the empty string; the Luhn check relies on this because it parses every
     * character as a digit.
     */
    private static String getCcDigits(String ccNumber) {
        final String result;
        if (ccNumber ==  null) {
            result = "";
        } else {
            final StringBuilder strBuff = new StringBuilder(ccNumber.length());
            for (int i=0; i<ccNumber.length(); i++) {
                final char c = ccNumber.charAt(i);
                if (c >= '0' && c <= '9') {
                    strBuff.append(c);
                }
            }
            result = strBuff.toString();
        }
        return result;
    }

    /**
     * We get the most popular cards to longest popular
     * @param ccNumber number to check for valid length
     * @return true if probably valid CC format
     */
    private static boolean ccHasValidLength(String ccNumber) {
        boolean valid = false;
        // expectedLength starts as the actual length, so a number whose prefix matches none of the
        // branches keeps it equal and passes whenever it has 12 to 19 digits.
        int expectedLength = ccNumber.length();
        if (expectedLength >= 12 && expectedLength <= 19) {
            // Example: a 16-digit number starting "4" sets 16 and passes, a 12-digit number
            // starting "4" sets 16 and fails, and a 15-digit number starting "37" sets 15 and
            // passes.
            if (ccNumber.startsWith("4")  // Visa
                    || ccNumber.startsWith("6011")  // Discover
                    || ccNumber.startsWith("51") || ccNumber.startsWith("52") || ccNumber.startsWith("53") || ccNumber.startsWith("54") || ccNumber.startsWith("55")) { // MasterCard
                expectedLength = 16;
            } else if (ccNumber.startsWith("34") || ccNumber.startsWith("37")) { // Amex
                expectedLength = 15;

            } else if (ccNumber.startsWith("300") | ccNumber.startsWith("301") | ccNumber.startsWith("302") | ccNumber.startsWith("303") | ccNumber.startsWith("304") | ccNumber.startsWith("305")
                    || ccNumber.startsWith("36")
                    || ccNumber.startsWith("38")) { // Diners Club
                expectedLength = 14;
            }
            if (expectedLength == ccNumber.length()) {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * @param ccNumber number to check the Luhn
     * @return true if passes the Luhn check, otherwise false.
     */
    private static boolean hasValidLuhn(String ccNumber) {
        // Walks from the rightmost digit, doubling every second one and subtracting 9 from any
        // doubled value over 9. For "79927398713" the sum is 70, so it passes. An empty string
        // sums to 0 and also passes.
        int sum = 0;
        boolean doubleThisDigit = false;
        for (int i = ccNumber.length() - 1; i >= 0; i--) {
            int digit = Integer.parseInt(ccNumber.substring(i, i + 1));
            if (doubleThisDigit) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            if (!doubleThisDigit) {
                doubleThisDigit = true;
            } else {
                doubleThisDigit = false;
            }
        }
        return (sum % 10) == 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);
        paymentGatewayProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_GATEWAY);
        addPaymentProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_METHOD_POST);

        // 0 means no message; a positive string resource id is shown once by showUi and then reset
        // to 0.
        paymentMsg = getArguments().getInt("payment_message", 0);

        analyticsWrapper.pageView("Credit Card");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listeners are locked and this fragment removed while paused, and onResume reverses both
        // steps in the opposite order, so Braintree callbacks are only registered to the fragment
        // between resume and pause.
        if (braintree != null) {
            braintree.lockListeners();
            braintree.removeListener(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (braintree != null) {
            braintree.addListener(this);
            braintree.unlockListeners();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        flipper = (ViewFlipper) inflater.inflate(R.layout.fragment_cc, container, false);


        ccNumEditText = (EditText) flipper.findViewById(R.id.ccard_card_number);
        EditText cvvEditText = (EditText) flipper.findViewById(R.id.ccard_cvv);

        View btnSave = flipper.findViewById(R.id.btn_save);

        // The card field uses minSize -1 to select card formatting and validation, and reveals the
        // expiry panel and save button once its length is valid. The CVV field only needs 3
        // characters to reveal the save button.
        setupEditTextWatcher(ccNumEditText, -1, flipper.findViewById(R.id.spinner_date_panel), btnSave);
        setupEditTextWatcher(cvvEditText, 3, btnSave);

        cvvEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard Done action submits; other actions return false so the system
                // handles them.
                boolean handled = actionId == EditorInfo.IME_ACTION_DONE;
                if (handled) {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context
                            .INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    processCcDetails();
                }
                return handled;
            }
        });

        flipper.findViewById(R.id.btn_camera).setVisibility(View.GONE);


        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processCcDetails();
            }
        });

        // Its click listener and visibility are only set later in setupBraintreePayment, once a
        // client token exists.
        payPalButton = flipper.findViewById(R.id.bt_paypal_button);

        setTitleBarText(R.string.title_payment_method);

        return flipper;
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);

        // Rebuilds the screen whenever this fragment comes back to the top of the stack.
        if (topFrag == this) {
            showUi();
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }


    @Override
    public void onStop() {
        super.onStop();
        // Pending loads stop reporting here, and showUi registers again as needed when the
        // fragment is next shown.
        deviceProvider.removeApiProviderListener(this);
        paymentGatewayProvider.removeApiProviderListener(this);
        addPaymentProvider.removeApiProviderListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RESULT_CODE_PAYPAL && resultCode == Activity.RESULT_OK) {
            loadingDialog.show(true);
            // The loading dialog is shown before the PayPal check; finishPayWithPayPal ends in
            // onPaymentMethodNonce or one of the error callbacks, and the error callbacks hide the
            // dialog.
            if (PayPalHelper.isPayPalIntent(data)) {
                braintree.finishPayWithPayPal(getActivity(), resultCode, data);
            }
        }
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);

        // A completed post ends the flow, while a device or gateway load goes back through showUi
        // to move to the next step.
        if (provider.getEndPoint() == EndPointList.PAYMENT_METHOD_POST) {
            PaymentMethod paymentMethod = (PaymentMethod) providerData;
            analyticsWrapper.trackPaymentCard(TrackableEvent.CARD_SAVED, paymentMethod.getCardType(), usedCardIO);
            // Re-runs the local checks on the digits actually sent and logs an error if the server
            // accepted a number that fails them; finishing is not affected.
            if (sentCardNumber != null
                    && !(ccHasValidLength(sentCardNumber) && hasValidLuhn(sentCardNumber))) {
                Timber.e(new Exception("Invalid CC"),
                        "Server accepted Invalid Credit Card? User: %s",
                        apiProvider.getCurrentSession().getCustomer().getEmail());
            }

            finish(Activity.RESULT_OK);
        } else {
            showUi();
        }
    }

    private void showUi() {
        // Loading happens one step at a time: device data first, then gateway data. Gateway data
        // is skipped once braintree exists, since only its client token is needed.
        if (!deviceProvider.hasValidData()) {
            flipper.setDisplayedChild(1);
            deviceProvider.addApiProviderListener(AddCCardFragment.this);
            deviceProvider.loadData();
        } else if (braintree == null && !paymentGatewayProvider.hasValidData()) {
            flipper.setDisplayedChild(1);
            paymentGatewayProvider.addApiProviderListener(AddCCardFragment.this);
            paymentGatewayProvider.loadData();
        } else {
            flipper.setDisplayedChild(0);

            // Clearing paymentMsg keeps the notification from repeating on later showUi calls.
            if (paymentMsg > 0) {
                showNotification(null, getString(paymentMsg), 0);
                paymentMsg = 0;
            }

            // The keyboard is only raised the first time the card field is made visible.
            if (ccNumEditText.getVisibility() != View.VISIBLE) {
                ccNumEditText.setVisibility(View.VISIBLE);
                UiUtil.showKeyboard(ccNumEditText);
            }

            final PaymentGateway paymentGateway = (PaymentGateway) paymentGatewayProvider.getData();
            // Does nothing on later calls because braintree is already set.
            setupBraintreePayment(paymentGateway);
        }
    }

    private void processCcDetails() {
        String cardNumber = getEditText(getView(), R.id.ccard_card_number);
        String expiryMonth = getSpinnerText(R.id.spinner_month);
        String expiryYear = getSpinnerText(R.id.spinner_year);
        String cardCvv = getEditText(getView(), R.id.ccard_cvv);

        List<String> errorFields = new ArrayList<>();
        // The digit count is taken after stripping spaces, so "4111 1111 1111" counts as 12 digits
        // and is rejected, because 12 or fewer digits is an error.
        cardNumber = getCcDigits(cardNumber);
        if (cardNumber.length() <= 12) {
            errorFields.add("number");
        }
        if (UiUtil.isEmpty(cardCvv)) {
            errorFields.add("cvv");
        }

        if (errorFields.isEmpty()) {
            // The expiry is the selected month text, a slash, then the selected year text.
            CardBuilder cardBuilder = new CardBuilder()
                    .cardNumber(cardNumber)
                    .cvv(cardCvv)
                    .expirationDate(expiryMonth + "/" + expiryYear);

            loadingDialog.show(true);
            analyticsWrapper.trackPaymentCard(TrackableEvent.CARD_SAVE_ATTEMPTED, "credit card", usedCardIO);

            // Stored before tokenizing so onDataLoaded can re-check the same digits once the
            // server accepts them.
            sentCardNumber = cardNumber;
            // The result arrives asynchronously through onPaymentMethodNonce, onRecoverableError
            // or onUnrecoverableError.
            braintree.tokenize(cardBuilder);
        } else {
            setTextFieldErrors(errorFields, getString(R.string.error_wrong_text_input));
        }
    }

    private String getSpinnerText(int id) {
        Spinner sp = (Spinner) getView().findViewById(id);
        // The spinner's adapter must hold String items, or this cast throws.
        return (String) sp.getSelectedItem();
    }

    /** Only displays success state on UI if the CC number is valid for type*/
    private void setupEditTextWatcher(EditText editView, int minSize, View... nextVisibleViews) {
        // The drawable is sized 20dp square with a 3dp stroke, runs a 200ms animation and starts
        // hidden until the watcher first reports a valid length.
        TickDrawable errorIcon = new TickDrawable(editView,
                UiUtil.dipToPixels(getResources(), 3),
                getResources().getColor(R.color.YRed),
                getResources().getColor(R.color.YSeawater));
        errorIcon.getAnimation().setDuration(200);
        errorIcon.setBounds(0, 0, UiUtil.dipToPixels(getResources(), 20), UiUtil.dipToPixels(getResources(), 20));
        errorIcon.hideAnimation();

        editView.addTextChangedListener(new AddCCardFragment.CcTextWatcher(editView, errorIcon, nextVisibleViews, minSize));
    }

    private void setupBraintreePayment(PaymentGateway paymentGateway) {
        // Runs only once per fragment, and only while attached, because both the instance and the
        // PayPal wiring depend on the activity.
        if (braintree == null && getActivity() != null) {
            braintree = Braintree.getInstance(getActivity(), paymentGateway.getClientToken());

            braintree.addListener(AddCCardFragment.this);
            braintree.unlockListeners();

            payPalButton.findViewById(R.id.bt_paypal_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    braintree.startPayWithPayPal(getActivity(), RESULT_CODE_PAYPAL);
                }
            });
            // Toggle PayPal visibility
            boolean isPayPalEnabled = braintree.isPayPalEnabled() && paymentGateway.isPaypalActive();
            // PayPal is offered only when Braintree reports it enabled and the gateway marks it
            // active; both the button and its heading follow that flag.
            payPalButton.setVisibility(isPayPalEnabled ? View.VISIBLE : View.GONE);
            getView().findViewById(R.id.payment_button_heading).setVisibility(isPayPalEnabled ? View.VISIBLE : View.GONE);
            payPalButton.findViewById(R.id.bt_paypal_button).setVisibility(isPayPalEnabled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPaymentMethodNonce(String paymentMethodNonce) {
        PaymentMethodPost post = new PaymentMethodPost();

        post.setPaymentMethodNonce(paymentMethodNonce);
        // The post asks the server to replace any existing payment method with this one.
        post.setReplaceExisting(true);

        // Registering before posting lets onDataLoaded receive the PAYMENT_METHOD_POST result.
        addPaymentProvider.addApiProviderListener(this);
        addPaymentProvider.postData(post);
    }

    @Override
    public void onRecoverableError(ErrorWithResponse errorWithResponse) {
        handleError(errorWithResponse);
        // Recoverable errors show the message from the response, whereas unrecoverable ones show a
        // fixed connectivity message.
        showNotification(null, errorWithResponse.getMessage(), R.string.btn_OK);
    }

    @Override
    public void onUnrecoverableError(Throwable throwable) {
        handleError(throwable);
        showNotification(null, getString(R.string.error_internet_down), R.string.btn_OK);
    }

    private void handleError(Throwable throwable) {
        // Hides the loading dialog shown by processCcDetails or onActivityResult, so the form can
        // be used again.
        loadingDialog.hide(true);
        Timber.e(throwable, "Error in AddCCardFragment");
    }

    /**
     * One instance is attached to each field. It keeps its own state across edits, so it must not
     * be shared between fields.
     */
    private static class CcTextWatcher implements TextWatcher {
        /**
         * Starts false and is only ever set to true, so once feedback appears it stays on.
         */
        private boolean showAnim;
        private int textSizeBeforeChange;

        private EditText editText;

        private TickDrawable errorIcon;
        private View[] nextViewToBeVisible;

        private int minSize;

        public CcTextWatcher(EditText editText, TickDrawable errorIcon, View[] nextViewToBeVisible, int minSize) {
            this.editText = editText;
            this.errorIcon = errorIcon;
            this.nextViewToBeVisible = nextViewToBeVisible;
            this.minSize = minSize;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // The length before the edit lets formatCcTextInput tell a deletion from an insertion.
            textSizeBeforeChange = editText.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable text) {
            // The watcher detaches itself because formatCcTextInput calls setText, which would
            // otherwise call back into this method recursively; it is attached again at the end.
            editText.removeTextChangedListener(this);

            boolean hasValidLen;
            boolean hasValidText;

            if (minSize == -1) {
                String textWithSpaces = formatCcTextInput(text);

                String cardNumber = getCcDigits(textWithSpaces);
                hasValidLen = ccHasValidLength(cardNumber);
                hasValidText = hasValidLuhn(cardNumber);
            } else {
                hasValidLen = text.length() >= minSize;
                // For the CVV, content is never judged invalid, only too short.
                hasValidText = true;
            }

            // Example: typing a card number shows nothing until it first reaches a valid length,
            // and deleting a digit afterwards still shows the icon, now in its invalid state.
            showAnim |= hasValidLen; // Once we have been given content once we will start showing feedback

            if (showAnim) {
                editText.setError(null);
                editText.setCompoundDrawables(null, null, errorIcon, null);

                    // The icon shows valid only when both length and Luhn pass, so a
                    // correct-length number with a bad checksum animates as invalid.
                    boolean valid = hasValidText && hasValidLen;
                    errorIcon.showAnimation(valid, false);

                // Views are revealed once the length is valid and are never hidden again here.
                if (hasValidLen) {
                    for (View view : nextViewToBeVisible) {
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            editText.addTextChangedListener(this);
        }

        /**
         * Gives the CCard editText nice formatting
         * Also shifts user cursor to next position based on how much text is added
         * @return the full cc number WITH spaces
         */
        private String formatCcTextInput(Editable text) {
            // The cursor is read before setText replaces the content, and it is moved afterwards
            // by the number of separators inserted exactly at it.
            final int cursorPosition = editText.getSelectionStart();
            int cursorOffsetDelta = 0;
            final StringBuilder strBuff = new StringBuilder();
            int cleanDigits = 0;
            for (int i=0; i<text.length(); i++) {
                final char c = text.charAt(i);
                if (c >= '0' && c <= '9') {

                    // Example: typing the fifth digit of "41111" leaves the cursor at 5. A space
                    // is appended, making the buffer length 5, so the offset becomes +1 and the
                    // cursor lands after "4111 1".
                    if (needsSpacing(cleanDigits, strBuff)) {
                        strBuff.append(' ');
                        // Move the cursor depending on if we are deleting or adding
                        if (strBuff.length() == cursorPosition) {
                            // Deleting the digit after a space puts no space back, because a space
                            // is only appended before a following digit.
                            boolean isDelete = text.length() < textSizeBeforeChange;
                            if (isDelete) {
                                cursorOffsetDelta--;
                            } else {
                                cursorOffsetDelta++;
                            }
                        }
                    }

                    strBuff.append(c);
                    cleanDigits++;
                }
            }
            String textWithSpaces = strBuff.toString();
            editText.setText(textWithSpaces);

            // Now move the cursor to next valid position
            editText.setSelection(Math.min(textWithSpaces.length(), cursorPosition + cursorOffsetDelta));
            return textWithSpaces;
        }

        private boolean needsSpacing(int cleanDigits, StringBuilder strBuff) {
            boolean result = false;
            // Called before appending each digit, with the count already appended. With at least 4
            // digits the buffer starts with two digits, so charAt(1) is always a digit.
            if (cleanDigits >= 4) {
                // Amex: 34, 37 -> #### ###### ##### (15)
                // Diners Club: 36, 38 -> #### ###### #### (14)
                final char firstDigit = strBuff.charAt(0);
                final char secondDigit = strBuff.charAt(1);
                // Numbers starting 34, 36, 37 or 38 get spaces before the 5th and 11th digits, as
                // in "3782 822463 10005"; others get one before every fifth digit, as in "4111
                // 1111 1111 1111".
                boolean isFourSixFive = firstDigit == '3' && (secondDigit == '4' || secondDigit == '7'|| secondDigit == '6'|| secondDigit == '8');
                if (isFourSixFive) {
                    result = cleanDigits == 4 || cleanDigits == 10;
                }

                // Everyone else
                else if (cleanDigits % 4 == 0) {
                    result = true;
                }
            }
            return result;
        }
    }
}
