package com.galvaria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.galvaria.YPlanApplication;
import com.galvaria.comms.CommsProcessor;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Session;
import com.galvaria.ui.fragment.AddCCardFragment;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.TagFragment;
import com.galvaria.ui.fragment.UserDetailsFragment;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.onboarding.OnboardingFragment;

/**
 * Gates features behind login, payment and profile checks. When a check fails, it launches the
 * screen that fixes the gap.
 */
public class FeatureKeeper {

    private CommsProcessor comms;
    private FragmentLauncher fragLauncher;

    public FeatureKeeper(FragmentLauncher fragLauncher) {
        this.fragLauncher = fragLauncher;
        this.comms = YPlanApplication.getInstance().getCommsProcessor();
    }
    /**
     * ensure that the user is logged in when the returning result is true
     *
     * @param callingActivity activity for which result will be returned
     * @param reqCode         code is to retrive the result in onActivity result
     * @param mode            login mod check Mode doc for more details
     * @return true if user is already log in
     */

    public boolean ensureLogin(Activity callingActivity, int reqCode, LoginFragment.Mode mode) {
        // The login screen is launched only when the check fails. A false return tells the caller
        // to wait for the activity result carrying reqCode.
        boolean isLoggedIn = isLoggedIn();
        if (!isLoggedIn) {
            Bundle data = new Bundle();
            // The mode is passed by its ordinal, so the receiving screen depends on the enum order
            // staying the same.
            data.putInt("loginMode", mode.ordinal());
            fragLauncher.startActivityForResult(LoginActivity.class, data, callingActivity, reqCode);

        }
        return isLoggedIn;
    }


    /**
     * ensure that the user had added payment details when the returning result is true
     *
     * @param callingFrag      fragment for which result will be returned
     * @param reqCode          code is to retrive the result in onActivity result
     * @param paymentMsgResId message resId to be displayed in the payment screen
     * @return true if user have added payment details
     */
    public boolean ensurePaymentDetails(BaseFragment callingFrag, int reqCode, int paymentMsgResId) {

        boolean hasPayment = hasPaymentMethod();
        if (!hasPayment) {
            Bundle data = new Bundle();
            data.putInt("payment_message", paymentMsgResId);
            startFragment(AddCCardFragment.class, data, callingFrag, reqCode);
        }

        return hasPayment;
    }


    /**
     * ensure that the user had filled in user details when the returning result is true.
     *
     * @param callingFrag fragment for which result will be returned
     * @param reqCode     code is to retrive the result in onActivity result
     * @param message     message to be shown in the user details screen
     * @return true if user have complete user details
     */
    public boolean ensureUserDetails(BaseFragment callingFrag, int reqCode, int message) {
        boolean hasUserDetails = hasUserDetails();
        if (!hasUserDetails) {
            Bundle data = new Bundle();
            data.putInt("message", message);
            // This asks the details screen to close itself once valid data has been saved.
            data.putBoolean("finishAfterValidData", true);
            startFragment(UserDetailsFragment.class, data, callingFrag, reqCode);
        }

        return hasUserDetails;
    }


    /**
     * @return true is logged in
     */
    public boolean isLoggedIn() {
        return comms.isLoggedIn();
    }


    /**
     * @return true if user had added payment details
     */
    public boolean hasPaymentMethod() {
        boolean hasPayment = false;
        Session session = YPlanApplication.getInstance().getApiProvider().getCurrentSession();
        if (session != null) {
            Customer customer = session.getCustomer();
            // This assumes a session always has a non-null customer and card list. An empty card
            // list means no payment method.
            hasPayment = !customer.getCreditCard().isEmpty();
        }
        return hasPayment;
    }

    public boolean hasUserDetails() {
        // A missing session counts as incomplete details, so the user details screen is shown.
        boolean hasUserDetails = true;
        Session session = YPlanApplication.getInstance().getApiProvider().getCurrentSession();
        if (session != null) {
            Customer customer = session.getCustomer();
            // All four values must be present and the email must be valid. A single failing value
            // makes the details incomplete.
            boolean isInvalid = UiUtil.isEmpty(customer.getFirstName())
                    || UiUtil.isEmpty(customer.getLastName())
                    || UiUtil.isEmpty(customer.getPhoneNumber())
                    || !UiUtil.isValidEmail(customer.getEmail());
            hasUserDetails = !isInvalid;
        } else {
            hasUserDetails = false;
        }
        return hasUserDetails;
    }

    private void startFragment(Class<? extends BaseFragment> launchFrag, Bundle data, Fragment callingFrag, int reqCode) {
        fragLauncher.startFragment(launchFrag, data, callingFrag, reqCode, false);
    }

    public void showOnboarding() {
        // The onboarding, city selector and tags screens have no calling fragment and always use
        // request code 1.
        startFragment(OnboardingFragment.class, null, null, 1);
    }

    public void showCitySelector() {
        startFragment(MarketSelectorFragment.class, null, null, 1);

    }

    public void showTagsScreen() {
        startFragment(TagFragment.class, null, null, 1);
    }

}
