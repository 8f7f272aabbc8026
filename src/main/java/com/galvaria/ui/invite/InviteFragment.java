/*
 * Shows a centred text and an invite button. Each tap goes through ensureLogin, and only when that
 * returns true does it initialise the share code model and open the share selection. The model,
 * created in onCreate, answers the base class's requests for share texts, the Facebook bundle and
 * the analytics event. As a tab page, it logs a page view when visited and has nothing to refresh.
 */
package com.galvaria.ui.invite;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.model.ShareCodeModel;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.TabPage;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.ShareBaseFragment;

import java.util.Map;

/**
 * Invite tab: asks the user to sign in, then offers the app chooser to share the app invite.
 */
public class InviteFragment extends ShareBaseFragment implements TabPage {
    /**
     * Passed to ensureLogin to identify the sign-in flow started from this tab.
     */
    public static final int REQUEST_CODE_SIGN_IN = 4641;

    private ShareCodeModel shareCodeModel;

    public static InviteFragment newInstance() {
        InviteFragment fragment = new InviteFragment();
        // An empty bundle, so getArguments() is never null for this fragment.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the activity, which is attached by the time onCreate runs.
        shareCodeModel = new ShareCodeModel(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.share_rewards_by_mail_text);
        root.addView(text);
        Button invite = new Button(inflater.getContext());
        invite.setText(R.string.title_invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When ensureLogin returns false, this tap does nothing more.
                if (ensureLogin(REQUEST_CODE_SIGN_IN, LoginFragment.Mode.INVITE)) {
                    // Initialised right before each prompt, so the share callbacks below answer
                    // from a model primed by the current api provider.
                    shareCodeModel.init(apiProvider);
                    promptUserForShareSelection();
                }
            }
        });
        root.addView(invite);
        return root;
    }

    @Override
    public String[] getShareIntentParams(Intent intent, boolean isShortText) {
        return shareCodeModel.getShareIntentParams(isShortText);
    }

    @Override
    public Bundle getShareFacebookBundle() {
        return shareCodeModel.getShareFacebookBundle();
    }

    @Override
    public TrackableEvent onShareAnalytics(int state, Map<String, Object> properties) {
        // The properties map is ignored; only the share state decides the event.
        return shareCodeModel.onShareAnalytics(state);
    }

    @Override
    public void refreshPage() {
        // Nothing cached: the share texts are read from the settings on each invite.
    }

    @Override
    public void trackPageVisited() {
        analyticsWrapper.pageView("Invite");
    }

    @Override
    protected boolean hasActivityToolbar() {
        // This tab shows no activity toolbar.
        return false;
    }
}
