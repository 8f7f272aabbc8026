/*
 * Reuses the email login screen for account registration. The button posts an EMAIL_CREATE
 * session, and the footer links open the terms or privacy page. logAnalytics maps each operation
 * reported by the parent to a registration event. A successful one also records in application
 * settings that an account exists, which the Facebook screen reads to tell a login from a
 * registration.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.proto.SessionPost;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;

public class LoginRegisterFragment extends LoginByEmailFragment {

    @Override
    protected void logAnalytics(AnalyticsOperation op) {
        switch (op) {
            case ATTEMPTED:
                analyticsWrapper.track().withKeyValue("method", "Email")
                        .withEvent(TrackableEvent.REGISTRATION_ATTEMPTED);
                break;
            case SUCCESSFUL:
                // Once this flag is set, later Facebook attempts on this install are tracked as
                // logins rather than registrations.
                apiProvider.getSettingsApplication().setHasRegisteredAccount(true);
                analyticsWrapper.accountCreated("Email");
                break;
            case CANCELLED:
                analyticsWrapper.track().withKeyValue("method", "Email")
                        .withEvent((TrackableEvent.REGISTRATION_CANCELLED));
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_login_by_email, container, false);

        Button loginBtn = (Button) view.findViewById(R.id.btnLogin);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                sendSessionData(SessionPost.Method.EMAIL_CREATE);
            }
        });
        // Relabels the shared layout's login button for registration.
        loginBtn.setText(R.string.login_register_email);

        View.OnClickListener tAndCClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String clickedUrl = (String) v.getTag();
                // Only the terms link tag selects TANC; any other tag, null included, opens the
                // privacy page.
                TAndCFragment.TAndC_Type type =
                        "http://tandc".equals(clickedUrl) ? TAndCFragment.TAndC_Type.TANC
                                : TAndCFragment.TAndC_Type.PRIVACY;

                Bundle data = new Bundle();
                data.putSerializable("type", type);
                startFragment(TAndCFragment.class, data);
            }
        };

        // Setup t and c clicking
        TextView tAndCView = (TextView) view.findViewById(R.id.extra_links);
        UiUtil.linkify(tAndCView, getString(R.string.help_tandc_link), tAndCClickListener);

        setTitleBarText(R.string.title_login_register);
        analyticsWrapper.pageView("Register Email");
        return view;
    }
}
