/*
 * Shows the stored payment method passed in as "payment_method", with buttons to cancel, replace
 * it, or remove it after a confirmation. The button and dialog texts are picked from wallet or
 * card strings depending on the card type, with {0} filled in. Removal shows a loading dialog and
 * calls the PAYMENT_METHOD_DELETE_ALL endpoint. Its provider listener lives from onStart to
 * onStop, and onDataLoaded closes the screen with RESULT_OK when that endpoint answers.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.animation.AnimationUtil;

public class SettingsCcFragment extends BaseFragment {

    private String removeConfirmation;
    private EndPointProvider deletePaymentProvider;

    public SettingsCcFragment() {
        // Set in the constructor so the value holds before any lifecycle callback runs.
        setFullScreen(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsWrapper.track(TrackableEvent.SHOW_CREDIT_CARD);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_settings_cc, container, false);
        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(Activity.RESULT_CANCELED);
            }
        });

        v.findViewById(R.id.btn_payment_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemoveCardConfirmationDialog();
            }
        });

        v.findViewById(R.id.btn_payment_replace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen closes with RESULT_OK and then opens the card-entry fragment.
                finish(Activity.RESULT_OK);
                startFragment(AddCCardFragment.class, null);
            }
        });

        //replace {0} in the remove and replace texts with the payment suffix
        final PaymentMethod paymentMethod = (PaymentMethod) getArguments().getSerializable("payment_method");
        // With no payment method the screen closes at once, and removeConfirmation and the button
        // texts stay unset.
        if (paymentMethod == null) {
            finish(Activity.RESULT_CANCELED);
        } else {
            // Both wallet names are matched case-insensitively against the card type; any other
            // type uses the credit-card strings.
            boolean isPaypalAccount = "paypal".equalsIgnoreCase(paymentMethod.getCardType()) || "venmo".equalsIgnoreCase(paymentMethod.getCardType());
            String cardRemoveFormat = getString(isPaypalAccount ? R.string.payment_generic_remove : R.string.payment_ccard_remove);
            String cardReplaceFormat = getString(isPaypalAccount ? R.string.payment_generic_replace : R.string.payment_ccard_replace);
            removeConfirmation = getString(isPaypalAccount ? R.string.dialog_remove_generic_payment_confirmation_msg : R.string.dialog_remove_credit_card_confirmation_msg);
            // The dialog fills {0} with the card type itself, while the buttons use wildcardText
            // below.
            removeConfirmation = removeConfirmation.replace("{0}", paymentMethod.getCardType());

            String wildcardText;
            // For example, type "PayPal" with an empty suffix gives "PayPal", and a card with
            // suffix "1234" gives just "1234" in both button texts.
            if (isPaypalAccount) {
                wildcardText = paymentMethod.getCardType();
                if (!TextUtils.isEmpty(paymentMethod.getSuffix()))
                    wildcardText += " (" + paymentMethod.getSuffix() + ")";
            } else {
                wildcardText = paymentMethod.getSuffix();
            }

            setText(v, R.id.btn_payment_remove, cardRemoveFormat.replace("{0}", wildcardText));
            setText(v, R.id.btn_payment_replace, cardReplaceFormat.replace("{0}", wildcardText));

        }

        AnimationUtil.slideUpAndFadeOut(this, v, R.id.backgroundView, R.id.panel_settings_cc);
        return v;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The provider is looked up here, not in onCreate, pairing its listener with the removal
        // in onStop.
        deletePaymentProvider = apiProvider.getEndPointProvider(EndPointList.PAYMENT_METHOD_DELETE_ALL);
        deletePaymentProvider.addApiProviderListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        deletePaymentProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(final EndPointProvider provider, final Object data) {
        super.onDataLoaded(provider, data);

        // The loading dialog is hidden for any provider callback, but only the delete endpoint
        // records the removal and closes with RESULT_OK.
        loadingDialog.hide(true);
        if (provider.getEndPoint() == EndPointList.PAYMENT_METHOD_DELETE_ALL) {
            analyticsWrapper.track(TrackableEvent.CARD_REMOVED);
            finish(Activity.RESULT_OK);
        }
    }


    private void showRemoveCardConfirmationDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(removeConfirmation);
        alertDialogBuilder.setPositiveButton(R.string.btn_remove, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadingDialog.show(true);
                // The result arrives in onDataLoaded while the listener from onStart is attached;
                // the loading dialog blocks further taps meanwhile.
                deletePaymentProvider.deleteData(null);
            }
        });
        // A null listener lets the negative button just dismiss the dialog, leaving the card in
        // place.
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        alertDialogBuilder.show();
    }
}
