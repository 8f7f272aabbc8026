/*
 * Lets a user enter a credit code, prefilled from the "code" argument, and post it as a
 * CreditTransaction. Entry first passes ensureAccess, which requires login and, when the config
 * flag credit_card_for_credit is set, payment details, both under request code 100. Saving
 * validates the field, shows the loading dialog and posts. Success is tracked and closes the
 * fragment with RESULT_OK from a confirmation dialog; failures are tracked with the server
 * message.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.CreditTransaction;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RedeemCodeFragment extends BaseFragment {

  private EndPointProvider creditTransactionProvider;
  private String redeemCode;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_redeem_code, container, false);

    view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendUserDetails();
      }
    });
    setText(view, R.id.redeem_code, getArguments().getString("code"));

    ensureAccess();

    setTitleBarText(R.string.title_redeem_code);
    return view;
  }

  @Override
  protected boolean hasActivityToolbar() {
    return true;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Fetched on each start; sendUserDetails registers the listener for each post and onStop
    // removes it.
    creditTransactionProvider = apiProvider.getEndPointProvider(EndPointList.CREDIT_TRANSACTION_POST);
  }

  @Override
  public void onStop() {
    super.onStop();
    creditTransactionProvider.removeApiProviderListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();

    //Show keyboard when page opens
    View editText = getView().findViewById(R.id.redeem_code);
    UiUtil.showKeyboard( editText );
  }

  @Override
  public void onDataLoaded(EndPointProvider provider, Object resp) {
    // Hides the dialog shown in sendUserDetails before the confirmation appears.
    loadingDialog.hide(true);
    showConfirmationDialog();

    // redeemCode holds the value read at the last save, which is the code that was just posted.
    analyticsWrapper.track().withKeyValue("code", redeemCode)
        .withEvent(TrackableEvent.CREDIT_REDEEM_CODE);
  }

  @Override
  public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
    super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);

    // Tracking needs a parsed error body; if it has no message, the event is recorded as "Empty
    // code".
    if (errorObj != null) {
      String error = (String) errorObj.get("message");
      if(error == null) {
        error = "Empty code";
      }
      analyticsWrapper.track().withKeyValue("error", error)
          .withEvent(TrackableEvent.CREDIT_REDEEM_CODE_FAILED);
    }
  }

  private void sendUserDetails () {

    List<String> errorFields = new ArrayList<>();

    redeemCode = getEditText(getView(), R.id.redeem_code);

    // An empty field never reaches the server; the field is marked with an error instead.
    if (UiUtil.isEmpty(redeemCode)) {
      errorFields.add("credit_code");
    }

    if (errorFields.isEmpty()) {
      loadingDialog.show(true);

      CreditTransaction transaction = new CreditTransaction();
      transaction.setCreditCode(redeemCode);

      // The listener must be added before posting so the reply reaches onDataLoaded or
      // onDataLoadedError.
      creditTransactionProvider.addApiProviderListener(this);
      creditTransactionProvider.postData(transaction);

    } else {
      setTextFieldErrors(errorFields, getString(R.string.redeem_code_enter_code_error));
    }
  }

  private void showConfirmationDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(R.string.redeem_code_dialog_title);
    alertDialogBuilder.setMessage(R.string.redeem_code_dialog_msg);
    alertDialogBuilder.setPositiveButton(R.string.btn_OK, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        finish(Activity.RESULT_OK);
      }
    });

    alertDialogBuilder.show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // ensureLogin and ensurePaymentDetails both use 100, so after either screen returns,
    // ensureAccess runs again to check the next requirement; cancelling closes this fragment.
    if (requestCode == 100) {
      if (resultCode == Activity.RESULT_CANCELED) {
        finish(Activity.RESULT_CANCELED);
      } else {
        ensureAccess();
      }
    }
  }

  private void ensureAccess() {
    EndPointProvider configProvider = apiProvider.getEndPointProvider(EndPointList.CONFIG);
    Map<String, Object> data = (Map<String, Object>) configProvider.getData();
    boolean askPayMethod = false;
    if(data != null) {
      // The config entry is a map whose "value" key holds the Boolean; missing config or a missing
      // entry means payment details are not asked for.
      Object value = data.get("credit_card_for_credit");
      if(value != null) {
        askPayMethod = (Boolean) ((Map<String, Object>) value).get("value");
      }
    }

    // Payment details are only checked once ensureLogin returns true; otherwise the login result
    // comes back through onActivityResult.
    if(ensureLogin(100, LoginFragment.Mode.MY_REWARDS)) {
      if (askPayMethod) {
        ensurePaymentDetails(100, R.string.ccard_redeem_code);
      }
    }
  }
}
