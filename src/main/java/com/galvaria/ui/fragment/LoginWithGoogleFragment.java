/*
 * Signs the user in with a Google account and exchanges an OAuth2 token for an app session,
 * without a view of its own. onCreate checks Play services and either opens the account picker or
 * shows a recovery dialog. The picked account name returns in onActivityResult and goes to
 * loginWithEmail, which fetches a token on a background thread and posts a GOOGLE SessionPost to
 * the SESSION endpoint. Token errors go through handleException, whose screens reuse the recovery
 * request code, so the picker reopens on return. Session responses arrive through an API listener
 * held between onStart and onStop, and sessionWasSuccessfull decides the event tracked in
 * onDestroy.
 */
package com.galvaria.ui.fragment;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.SessionPost;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;
import com.galvaria.util.StringUtil;

import java.util.Map;

public class LoginWithGoogleFragment extends BaseFragment {

    /**
     * A space-separated scope list. loginWithEmail prefixes it with oauth2:, as
     * GoogleAuthUtil.getToken expects.
     */
    private static final String SCOPES = "https://www.googleapis.com/auth/plus.profile.emails.read " +
            "profile";

    private EndPointProvider sessionProvider;
    private boolean sessionWasSuccessfull;

    // request codes for Google play services dialogs and the account picker
    private static final int REQ_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 226;
    /**
     * The two codes only need to differ from each other, because onActivityResult branches on
     * them.
     */
    private static final int REQ_GOOGLE_PICK_ACCT = 225;

    public LoginWithGoogleFragment() {
        setFullScreen(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionProvider = apiProvider.getEndPointProvider(EndPointList.SESSION);

        // On success the spinner is shown and the account picker opens.
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());

        if (errorCode == ConnectionResult.SUCCESS) {
            loadingDialog.show(true);
            pickUser();
        } else if (UiUtil.isGooglePlayServicesAvailable(getActivity())) {
            // Reached when the check failed but UiUtil still reports Play services available. The
            // dialog's result comes back under the recovery code and reopens the picker.
            GooglePlayServicesUtil.getErrorDialog(errorCode, getActivity(),
                    REQ_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR).show();
        } else {//device do not support Google Play Services, close this screen
            Toast.makeText(getActivity(), R.string.error_device_support, Toast.LENGTH_LONG).show();
            // Result code 2 closes the screen; it is the same code used for session errors.
            finish(2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // No registered-account check is made here, so every visit ends in LOGIN or
        // LOGIN_CANCELLED.
        analyticsWrapper.track().withKeyValue("method", "Google")
                .withEvent(sessionWasSuccessfull ?
                        TrackableEvent.LOGIN : TrackableEvent.LOGIN_CANCELLED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        analyticsWrapper.pageView("Login Google");
        // No view is created, because the screen exists only to run the picker and token flow.
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A logged-in user takes precedence over any result, and a cancelled result from either
        // request closes the screen before the request code is looked at.
        if (getFeatureKeeper().isLoggedIn()) {
            finish(Activity.RESULT_OK);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish(Activity.RESULT_CANCELED);
        } else {
            // Any non-cancelled return from a recovery screen, including the consent screen opened
            // by handleException, restarts from account picking rather than retrying the token.
            if (requestCode == REQ_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR) {
                // playServices dialog got back after fail, try again
                pickUser();
            }
            if (requestCode == REQ_GOOGLE_PICK_ACCT) {
                // Receiving a result from the AccountPicker
                if (resultCode == Activity.RESULT_OK) {
                    // The picker returns the chosen account name, an email address, under
                    // KEY_ACCOUNT_NAME.
                    String email = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    // With the account name acquired, go get the auth token
                    loginWithEmail(email);
                } else {
                    // A picker result that is neither OK nor cancelled also closes the screen as
                    // cancelled.
                    finish(Activity.RESULT_CANCELED);
                }
            }
        }
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);

        //Check if we have a newly-loggedin user
        if (getFeatureKeeper().isLoggedIn()) {
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Shows the spinner again for a post still in flight; a post that finished while the
        // fragment was stopped is not re-observed here.
        if (sessionProvider.isLoading()) {
            loadingDialog.show(true);
            sessionProvider.addApiProviderListener(this);
        }
    }

    private void pickUser() {
        String[] accountTypes = new String[]{GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE};
        // Null account and filters list every Google account. With false, the picker may return a
        // sole account without prompting.
        Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes,
                false, null, null, null, null);
        startActivityForResult(intent, REQ_GOOGLE_PICK_ACCT);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The listener is added just before the post in onPostExecute, removed here, and added
        // again in onStart while the post is still loading.
        sessionProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object resp) {
        if (provider.getEndPoint() == EndPointList.SESSION) {
            // Records in user settings that this user signed in with Google, before finishing.
            apiProvider.getSettingsUser().setHasGoogleLogin(true);
            sessionWasSuccessfull = true;
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj,
                                  String debugMsg, int errorCode) {
        super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
        // Any session error closes the screen with result code 2, without a toast.
        finish(2);
    }

    public void loginWithEmail(final String email) {
        AsyncTask<Void, Void, String> task =
                new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        String sessionToken = null;
                        try {
                            String scopes = "oauth2:" + SCOPES;
                            // getToken blocks on the network, hence the background thread. Any
                            // exception leaves the token null, so even recoverable ones end in the
                            // failure toast alongside their dialog.
                            sessionToken = GoogleAuthUtil.getToken(getActivity(), email, scopes);
                        } catch (Exception e) {
                            handleException(e);
                        }
                        return sessionToken;
                    }

                    @Override
                    protected void onPostExecute(String sessionToken) {
                        // Runs on the UI thread. The activity check covers a fragment detached
                        // during the token fetch.
                        if (StringUtil.isNullOrEmpty(sessionToken)) {
                            //login failed
                            if (getActivity() != null) {
                                Toast.makeText(getActivity(), R.string.error_login_failed, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            // show loading spinner
                            loadingDialog.show(true);
                            // Analytics tracking
                            analyticsWrapper.track().withKeyValue("method", "Gmail")
                                    .withEvent(TrackableEvent.LOGIN_ATTEMPTED);

                            SessionPost session = new SessionPost();
                            session.setMethod(SessionPost.Method.GOOGLE);
                            session.setToken(sessionToken);
                            // Attached before posting, so the response cannot arrive unobserved.
                            sessionProvider.addApiProviderListener(LoginWithGoogleFragment.this);
                            sessionProvider.postData(session);
                        }
                    }
                };
        task.execute((Void) null);
    }

    public void handleException(final Exception e) {
        // Called from doInBackground, so UI work is posted to the activity's UI thread. With no
        // activity attached, the exception is dropped.
        final Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (e instanceof GooglePlayServicesAvailabilityException) {
                        // The Google Play services APK is old, disabled, or not present.
                        // Show a dialog created by Google Play services that allows
                        // the user to update the APK
                        int statusCode = ((GooglePlayServicesAvailabilityException) e)
                                .getConnectionStatusCode();
                        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                                activity, REQ_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                        dialog.show();
                    } else if (e instanceof UserRecoverableAuthException) {
                        // Unable to authenticate, such as when the user has not yet granted
                        // the app access to the account, but the user can fix this.
                        // Forward the user to an activity in Google Play services.
                        Intent intent = ((UserRecoverableAuthException) e).getIntent();
                        startActivityForResult(intent,
                                REQ_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
                    } else {
                        // Any other exception leaves the token null, and onPostExecute shows
                        // the failure toast.
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
