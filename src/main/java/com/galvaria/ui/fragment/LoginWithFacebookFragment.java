/*
 * Runs the Facebook sign-in and exchanges its access token for an app session. onCreateView logs
 * out any earlier Facebook login and opens the read-permission dialog. Its result comes back
 * through onActivityResult into the CallbackManager, whose success callback reads the current
 * token and posts a FACEBOOK SessionPost to the SESSION endpoint. The endpoint's listener
 * callbacks then finish the screen, with RESULT_OK on data and code 2 on error.
 * sessionWasSuccessfull, set only on a SESSION response, decides in onDestroy which login or
 * registration outcome is tracked.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.SessionPost;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;

import java.util.Arrays;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LoginWithFacebookFragment extends BaseFragment {

    private CallbackManager callbackManager;
    private EndPointProvider sessionProvider;

    private boolean sessionWasSuccessfull;

    /**
     * Requests read permissions only; the dialog's result is delivered to the activity's
     * onActivityResult.
     */
    public static void openFacebookSession (Activity activity) {
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("email", "user_birthday", "user_likes", "user_friends"));
    }

    public LoginWithFacebookFragment() {
        setFullScreen(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sessionProvider = apiProvider.getEndPointProvider(EndPointList.SESSION);
        // The callback must be registered before the dialog opens in onCreateView, and it only
        // fires once onActivityResult forwards results to this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        checkFbLogin();
                    }

                    @Override
                    public void onCancel() {
                        finish(Activity.RESULT_CANCELED);
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // Errors are tracked but do not close the screen.
                        analyticsWrapper.trackFacebookError(e, true);
                    }
                });

        // Analytics tracking
        if (apiProvider.getSettingsApplication().hasRegisteredAccount()) {
            // The same registered-account check in onDestroy pairs each attempt event with its
            // outcome.
            analyticsWrapper.track().withKeyValue("method", "Facebook")
                    .withEvent(TrackableEvent.LOGIN_ATTEMPTED);
        } else {
            analyticsWrapper.track().withKeyValue("method", "Facebook")
                    .withEvent(TrackableEvent.REGISTRATION_ATTEMPTED);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Analytics tracking
        if (apiProvider.getSettingsApplication().hasRegisteredAccount()) {
            // Registered and successful gives LOGIN, and registered but unsuccessful gives
            // LOGIN_CANCELLED. Unregistered and successful sets the flag and reports an account
            // created, and unregistered but unsuccessful gives REGISTRATION_CANCELLED.
            analyticsWrapper.track().withKeyValue("method", "Facebook")
                    .withEvent(sessionWasSuccessfull ?
                            TrackableEvent.LOGIN : TrackableEvent.LOGIN_CANCELLED);
        } else {
            if (sessionWasSuccessfull) {
                apiProvider.getSettingsApplication().setHasRegisteredAccount(true);
                analyticsWrapper.accountCreated("Facebook");
            } else {
                analyticsWrapper.track().withKeyValue("method", "Facebook")
                        .withEvent(TrackableEvent.REGISTRATION_CANCELLED);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        //be sure we listen to callbacks every time we start
        sessionProvider.addApiProviderListener(this);

        //logout any previous session so we get the accounts dialogs again
        LoginManager.getInstance().logOut();

        openFacebookSession(getActivity());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //we don't want to listen to callbacks
        sessionProvider.removeApiProviderListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwarded first, so the FacebookCallback, and through it the session post, runs before
        // the login state is checked.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // If the user is not yet logged in, a cancelled result closes the screen, and any other
        // result leaves it waiting for the session response.
        if (getFeatureKeeper().isLoggedIn()) {
            finish(Activity.RESULT_OK);

        } else if (resultCode == Activity.RESULT_CANCELED) {
            finish(Activity.RESULT_CANCELED);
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

        // A session post still running when the fragment restarts gets its spinner back.
        if (sessionProvider.isLoading()) {
            loadingDialog.show(true);
        }
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object resp) {
        // Only SESSION responses count, and the flag set here is read later in onDestroy.
        if (provider.getEndPoint() == EndPointList.SESSION) {
            sessionWasSuccessfull = true;
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj,
                                  String debugMsg, int errorCode) {
        super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
        // Any load error closes the screen with result code 2.
        finish(2);
    }

    private void checkFbLogin() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing AccessToken yields a null string, which is passed to UiUtil.isEmpty. When that
        // reports empty, no request is sent and the screen keeps waiting.
        String sessionToken = accessToken == null ? null : accessToken.getToken();

        if (!UiUtil.isEmpty(sessionToken)) {
            requestLoginByFb(sessionToken);
        }
    }

    /**
     * Request login by facebook with given session token.
     *
     * @param fbToken   facebook session token
     */
    private void requestLoginByFb(String fbToken) {
        // show loading spinner
        loadingDialog.show(true);

        // The response arrives through onDataLoaded or onDataLoadedError, because the listener was
        // added in onCreateView.
        SessionPost session = new SessionPost();
        session.setMethod(SessionPost.Method.FACEBOOK);
        session.setToken(fbToken);
        sessionProvider.postData(session);
    }
}
