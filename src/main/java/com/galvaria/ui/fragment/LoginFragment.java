/*
 * Shows the login screen with a toolbar whose actions depend on a Mode passed as an argument, and
 * closes itself once a session exists. The toolbar's up and skip actions close it with
 * RESULT_CANCELED, and settings opens the settings activity. A SESSION response, or a stack change
 * that finds the user logged in, closes it with RESULT_OK.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.settings.SettingsActivity;
import com.galvaria.ui.widget.LoginToolbar;

public class LoginFragment extends BaseLoginFragment {

    /**
     * Arguments carry the ordinal of a constant, so reordering or inserting constants changes
     * which mode an existing caller gets.
     */
    public static enum Mode {
        BOOKING,
        MY_REWARDS,
        MY_TICKETS,
        FIRST_TIME,
        LIKES,
        INVITE,
        PROFILE
    }

    public static final String MODE = "loginMode";

    private Mode mode;

    @Bind(R.id.toolbar) LoginToolbar toolbar;

    @Override
    public boolean hasEnterAnimation() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Indexes by ordinal. An argument of 2 gives MY_TICKETS, a missing key reads as 0 and
        // gives BOOKING, and a value outside 0 to 6 throws. Arguments must be set.
        mode = Mode.values()[getArguments().getInt(MODE)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_screen, container, false);
        ButterKnife.bind(this, view);

        setTitleBarText("");

        toolbar.setMode(mode, new LoginToolbar.OnActionClickedListener() {
            @Override
            public void onNavigateUpClicked() {
                onBackPressed();
            }

            @Override
            public void onSettingsClicked() {
                startActivity(SettingsActivity.class, new Bundle());
            }

            @Override
            public void onSkipClicked() {
                analyticsWrapper.track(TrackableEvent.LOGIN_SKIPPED);
                finish(Activity.RESULT_CANCELED);
            }
        });

        analyticsWrapper.pageView("Login page");
        return view;
    }

    @Override public void onDestroyView() {
        // Nulls the toolbar field through the binder, so toolbar must not be touched after this.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);

        // The cast requires the host to be an AppCompatActivity. The bar is hidden only while this
        // fragment is on top, since the screen draws its own toolbar.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (ab != null && topFrag == this) {
            ab.hide();
        }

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
    public void onDataLoaded(EndPointProvider provider, Object resp) {
        super.onDataLoaded(provider, resp);
        if (provider.getEndPoint() == EndPointList.SESSION) {
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    public boolean onBackPressed() {
        finish(Activity.RESULT_CANCELED);
        analyticsWrapper.pageView("Login Cancelled");
        return true;
    }
}
