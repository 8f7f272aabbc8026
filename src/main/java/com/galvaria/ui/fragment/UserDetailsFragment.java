/*
 * Collects and saves the user's first name, last name, phone number and email. A ViewFlipper
 * switches between the form and a progress bar. While device data is loading or there is no
 * session, it shows progress and refreshes the device endpoint. Once that data arrives, it
 * prefills the form from the session customer, falling back to locally stored names. Saving
 * validates all four fields, patches the customer endpoint and finishes with OK when that response
 * arrives. With finishAfterValidData set, it finishes at once if the user already has details.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.EndPointRequest;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Session;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserDetailsFragment extends BaseFragment {

  // Constants
  private int FLIP_USER_DETAILS = 0;
  /**
   * Child indices of the flipper layout; they must match the order of children in
   * fragment_user_details.
   */
  private int FLIP_PROGRESS_BAR = 1;

  // Parameters
  private boolean finishAfterValidData;
  /**
   * String resource id shown as the description; it defaults to the terms-and-conditions text.
   */
  private int message;

  // Working data
  private EndPointProvider customerProvider;
  private EndPointProvider deviceProvider;
  private ViewFlipper flipper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);
    customerProvider = apiProvider.getEndPointProvider(EndPointList.CUSTOMER_PATCH);
    finishAfterValidData = getArguments().getBoolean("finishAfterValidData", false);
    message = getArguments().getInt("message", R.string.user_detail_t_and_c);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    flipper = (ViewFlipper) inflater.inflate(R.layout.fragment_user_details, container, false);
    analyticsWrapper.pageView("User Details");
    setTitleBarText(R.string.title_you);
    ((TextView) flipper.findViewById(R.id.description)).setText(message);
    return flipper;
  }

  @Override
  protected boolean hasActivityToolbar() {
    return true;
  }

  @Override
  public void onResume() {
    super.onResume();
    // The listener is registered before showUi, so a refresh triggered there reports back to
    // onDataLoaded.
    deviceProvider.addApiProviderListener(this);
    showUi();
  }

  @Override
  public void onStop() {
    super.onStop();
    deviceProvider.removeApiProviderListener(this);
    // The customer listener is only added when saving, but it is removed here unconditionally to
    // cover both cases.
    customerProvider.removeApiProviderListener(this);
  }

  @Override
  public void onDataLoaded(EndPointProvider provider, Object resp) {
    EndPointRequest request = provider.getEndPoint();
    if (request == EndPointList.DEVICE) {
      showUi();
    } else if (request == EndPointList.CUSTOMER_PATCH) {
      analyticsWrapper.track(TrackableEvent.USER_DETAILS_SAVED);
      finish(Activity.RESULT_OK);
    }
  }

  private void showUi() {
    Session session = apiProvider.getCurrentSession();
    // Checked before anything else, so a caller that only needs valid details never sees the form
    // when they already exist.
    if (finishAfterValidData && getFeatureKeeper().hasUserDetails()) {
      finish(Activity.RESULT_OK);
    } else if (!deviceProvider.isLoading() && session != null) {

      flipper.setDisplayedChild(FLIP_USER_DETAILS);
      // Prefill values
      Customer customer = session.getCustomer();
      SettingsUser settingsUser = apiProvider.getSettingsUser();
      // Server values win unless empty; for example, an empty customer first name and a settings
      // first name of "Ana" prefill "Ana".
      String firstName = (UiUtil.isEmpty(customer.getFirstName()))
          ? settingsUser.getFirstName()
          : customer.getFirstName();
      String lastName = (UiUtil.isEmpty(customer.getLastName()))
          ? settingsUser.getLastName()
          : customer.getLastName();
      setText(flipper, R.id.user_name, firstName);
      setText(flipper, R.id.user_surname, lastName);
      setText(flipper, R.id.user_phone, customer.getPhoneNumber());
      setText(flipper, R.id.user_email, customer.getEmail());
      // The click listener is reattached on every showUi call, replacing the previous one.
      flipper.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          sendUserDetails();
        }
      });
    } else {
      flipper.setDisplayedChild(FLIP_PROGRESS_BAR);
      deviceProvider.refreshData();
    }
  }

  private void sendUserDetails() {
    // Collects the server field names of invalid inputs so the matching fields can be flagged.
    List<String> errorFields = new ArrayList<String>();
    String userName = getEditText(getView(), R.id.user_name).trim();
    String userSurname = getEditText(getView(), R.id.user_surname).trim();
    String userPhone = getEditText(getView(), R.id.user_phone).trim();
    String userEmail = getEditText(getView(), R.id.user_email).trim();
    if (UiUtil.isEmpty(userName)) {
      errorFields.add("first_name");
    }
    if (UiUtil.isEmpty(userSurname)) {
      errorFields.add("last_name");
    }
    if (UiUtil.isEmpty(userPhone)) {
      errorFields.add("phone_number");
    }
    // Email is checked for format, not just emptiness.
    if (!UiUtil.isValidEmail(userEmail)) {
      errorFields.add("email");
    }
    if (errorFields.isEmpty()) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("first_name", userName);
      params.put("last_name", userSurname);
      params.put("phone_number", userPhone);
      params.put("email", userEmail);

      analyticsWrapper.track(TrackableEvent.USER_DETAILS_SAVE_ATTEMPTED);
      loadingDialog.show(true);
      // The listener is added only now, so onDataLoaded's CUSTOMER_PATCH branch runs just for a
      // save started here.
      customerProvider.addApiProviderListener(this);
      // No id is passed; the request carries only the four fields in params.
      customerProvider.patchData(null, params);
    } else {
      // Nothing is sent if any field fails, and every failing field is flagged at once with the
      // same message.
      setTextFieldErrors(errorFields, getString(R.string.error_wrong_text_input));
    }
  }

}
