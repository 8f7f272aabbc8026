/*
 * Email and password login form that checks input locally and then posts a SessionPost through the
 * SESSION provider. The fragment finishes with RESULT_OK on a successful response, or whenever
 * login state reports logged in after the forgot-password screen returns or the fragment stack
 * changes. Check icons on the fields stay hidden until a field loses focus or a submit is tried.
 * Analytics logs ATTEMPTED on a submit that passes local checks, then SUCCESSFUL or CANCELLED in
 * onDestroy. The typed login is saved to settings in onStop and restored in onStart.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.SessionPost;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LoginByEmailFragment extends BaseFragment {

    /**
     * Whether each field shows its check icon. Both are false until the field loses focus or a
     * submit is tried, so no icons appear while the user first types.
     */
    private boolean showEmailValidationDrawables, showPasswordValidationDrawables;
    private EndPointProvider sessionProvider;
    /**
     * Decides in onDestroy whether SUCCESSFUL or CANCELLED is logged.
     */
    private boolean sessionWasSuccessfull;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionProvider = apiProvider.getEndPointProvider(EndPointList.SESSION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Logged on every destroy, so leaving without a session response counts as cancelled.
        logAnalytics(sessionWasSuccessfull ? AnalyticsOperation.SUCCESSFUL : AnalyticsOperation.CANCELLED);
    }

    /**
     * Each case records the same "method" = "Email" key with a different event.
     */
    protected void logAnalytics(AnalyticsOperation operation) {
        switch (operation) {
            case ATTEMPTED:
                analyticsWrapper.track()
                                .withKeyValue("method", "Email")
                                .withEvent(TrackableEvent.LOGIN_ATTEMPTED);
                break;

            case SUCCESSFUL:
                analyticsWrapper.track()
                                .withKeyValue("method", "Email")
                                .withEvent(TrackableEvent.LOGIN);
                break;

            case CANCELLED:
                analyticsWrapper.track()
                                .withKeyValue("method", "Email")
                                .withEvent(TrackableEvent.LOGIN_CANCELLED);
                break;
        }
    }

    protected void sendSessionData(SessionPost.Method method) {
        // After a submit, the validity icons update while the user types in either field.
        showEmailValidationDrawables = true;
        showPasswordValidationDrawables = true;

        List<String> errorFields = new ArrayList<>();

        String username = getEditText(getView(), R.id.userLogin);
        String password = getEditText(getView(), R.id.userPassword);
        if (!isValidEmail(username)) {
            errorFields.add("email");
        }

        if (!isValidPassword(password)) {
            errorFields.add("password");
        }

        if (errorFields.isEmpty()) {
            loadingDialog.show(true);

            logAnalytics(AnalyticsOperation.ATTEMPTED);

            SessionPost session = new SessionPost();
            session.setEmail(username);
            session.setPassword(password);
            session.setMethod(method);
            sessionProvider.addApiProviderListener(this);
            sessionProvider.postData(session);
        } else {
            setTextFieldErrors(errorFields, getString(R.string.error_wrong_text_input));
        }
    }

    private boolean isValidPassword(String password) {
        // Any non-empty password passes; nothing else about it is checked here.
        return !UiUtil.isEmpty(password);
    }

    private boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_by_email, container, false);

        view.findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSessionData(SessionPost.Method.EMAIL);
            }
        });

        final EditText username = (EditText) view.findViewById(R.id.userLogin);
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Updates the icon on every edit, but shows nothing until
                // showEmailValidationDrawables is set.
                processTypingValidation(username, showEmailValidationDrawables, isValidEmail(username.getText().toString()));
            }
        });
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Leaving the field turns its icons on for as long as this fragment instance
                    // lives.
                    showEmailValidationDrawables = true;
                    processTypingValidation(username, showEmailValidationDrawables, isValidEmail(username.getText().toString()));
                }
            }
        });

        final EditText password = (EditText) view.findViewById(R.id.userPassword);
        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                processTypingValidation(password, showPasswordValidationDrawables, isValidPassword(password.getText().toString()));
            }
        });
        password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    showPasswordValidationDrawables = true;
                    processTypingValidation(password, showPasswordValidationDrawables, isValidPassword(password.getText().toString()));
                }
            }
        });

        TextView forgotPasswordLink = (TextView) view.findViewById(R.id.extra_links);
        // ORs in the underline flag so the other paint flags are kept.
        forgotPasswordLink.setPaintFlags(forgotPasswordLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        forgotPasswordLink.setText(R.string.login_forgot_password);
        forgotPasswordLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses request code 0; onActivityResult then closes this screen if a login
                // happened in the meantime.
                startFragmentForResult(LoginByEmailFragment.this, 0, LoginForgotPasswordFragment.class, null);
            }
        });

        setTitleBarText(R.string.title_login_by_email);
        analyticsWrapper.pageView("Login Email");
        return view;
    }

    /**
     * Clears earlier error text and puts a checked or unchecked box at the end of the field, or
     * removes all compound drawables when validations are off. Both the email and password fields
     * use it.
     */
    private void processTypingValidation(EditText username, boolean showValidations, boolean validInput) {
        if (showValidations) {
            username.setError(null);
            if (validInput) {
                username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chkbox_checked, 0);
            } else {
                username.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chkbox_unchecked, 0);
            }
        } else {
            username.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request or result code counts here; only the login state matters.
        if (getFeatureKeeper().isLoggedIn()) {
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment frag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(frag, parentFrag);
        // Closes as soon as login state reports logged in, whichever fragment caused the stack
        // change.
        if (getFeatureKeeper().isLoggedIn()) {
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
        // Restores the listener and loading dialog if a login request is still running after the
        // screen returns.
        if (sessionProvider.isLoading()) {
            sessionProvider.addApiProviderListener(this);
            loadingDialog.show(true);
        }

        setText(getView(), R.id.userLogin, apiProvider.getSettingsApplication().getUserLogin());
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops callbacks while the fragment is stopped; onStart re-registers if the request is
        // still running.
        sessionProvider.removeApiProviderListener(this);
        // Saves the typed login so that onStart, here or in the forgot-password screen, can
        // prefill it.
        apiProvider.getSettingsApplication().setUserLogin(getEditText(getView(), R.id.userLogin));
    }
    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        // The success flag is set before the endpoint check, for any provider callback.
        sessionWasSuccessfull = true;
        if (provider.getEndPoint() == EndPointList.SESSION) {
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> data, String message,
                                  int status) {
        if (provider.getEndPoint() == EndPointList.SESSION && data != null) {
            //if the password was rejected, clear it.
            List<String> fields = (List<String>) data.get("fields");
            if (fields != null && fields.contains("password")) {
                setText(getView(), R.id.userPassword, "");
            }
        }

        // Base error handling runs after the password field is cleared.
        super.onDataLoadedError(provider, data, message, status);
    }

    /**
     * Analytics stages for this login method, mapped to events in logAnalytics.
     */
    enum AnalyticsOperation {
        ATTEMPTED, CANCELLED, SUCCESSFUL
    }
}
