/*
 * Requests a password-reset email by posting the typed address to the PASSWORD_RESET provider
 * behind a loading dialog. On success it shows a notification, marks the request as made and
 * finishes with RESULT_OK. onDestroy tracks either the reminder event or the cancelled event,
 * depending on whether that success happened. The listener is attached only while the fragment is
 * started, and the login text is shared through settings with the email login screen.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.reporting.analytics.TrackableEvent;

import java.util.HashMap;

public class LoginForgotPasswordFragment extends BaseFragment {

    /**
     * Set only by a successful response; it chooses which event onDestroy tracks.
     */
    private boolean didRequestPassword;
    protected EndPointProvider passwordResetProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordResetProvider = apiProvider.getEndPointProvider(EndPointList.PASSWORD_RESET);
        analyticsWrapper.pageView("Login Password Reminder");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_forgot_password, container,
                                     false);

        view.findViewById(R.id.btnRemindMe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show(true);

                // The request body is a map with a single "email" key, taken from the userLogin
                // field.
                HashMap<String, String> msg = new HashMap<>();
                msg.put("email", getEditText(getView(), R.id.userLogin));
                passwordResetProvider.addApiProviderListener(LoginForgotPasswordFragment.this);
                passwordResetProvider.postData(msg);
            }
        });

        setTitleBarText(R.string.title_login_forgot);
        analyticsWrapper.pageView("Login Password Reminder");
        return view;
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment frag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(frag, parentFrag);
        if (getFeatureKeeper().isLoggedIn()) {
            // Closes as soon as login state reports logged in after a stack change.
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reattaches to a reset request still running from before the stop and shows the loading
        // dialog again.
        if (passwordResetProvider.isLoading()) {
            passwordResetProvider.addApiProviderListener(this);
            loadingDialog.show(true);
        }

        setText(getView(), R.id.userLogin, apiProvider.getSettingsApplication().getUserLogin());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops callbacks while the fragment is stopped, then saves the typed login for the next
        // onStart.
        passwordResetProvider.removeApiProviderListener(this);
        apiProvider.getSettingsApplication().setUserLogin(getEditText(getView(), R.id.userLogin));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Errors leave the flag false, so a failed request is tracked as cancelled.
        analyticsWrapper.track(didRequestPassword ?
            TrackableEvent.LOGIN_PASSWORD_REMINDER : TrackableEvent.LOGIN_PASSWORD_REMINDER_CANCELLED);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        // The notification is shown before finish, and the flag is set so onDestroy tracks the
        // reminder event.
        showNotification(getString(R.string.title_success), getString(R.string.login_email_sent),
                         R.string.btn_OK);
        didRequestPassword = true;

        finish(Activity.RESULT_OK);
    }
}
