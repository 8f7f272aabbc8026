/*
 * Header bar that shows a following count and an optional credit amount, with three tappable
 * panels. newInstance inflates the profile_header layout and then stores the listener. Inflation
 * triggers onFinishInflate, which binds the child fields and click handlers through ButterKnife.
 * Each panel tap then runs a click handler method that forwards to the matching
 * OnActionClickedListener callback. The setters write to the bound text views, so they work only
 * after inflation has completed.
 */
package com.galvaria.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;

public class ProfileHeaderView extends LinearLayout {
    @Bind(R.id.followingCount) TextView followingCount;
    @Bind(R.id.availableCredit) TextView availableCredit;

    private OnActionClickedListener listener;

    public ProfileHeaderView(final Context context) {
        super(context);
    }

    public ProfileHeaderView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public ProfileHeaderView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until the children exist, so it runs here rather than in the
        // constructors.
        ButterKnife.bind(this);
    }

    public static ProfileHeaderView newInstance(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, boolean attachToRoot, @NonNull OnActionClickedListener listener) {
        // The cast requires the view that inflate returns to be a ProfileHeaderView, which is the
        // case when the layout's root element is this class.
        ProfileHeaderView view = (ProfileHeaderView) inflater.inflate(R.layout.profile_header, container, attachToRoot);
        view.listener = listener;
        return view;
    }

    @OnClick(R.id.settingsPanel)
    public void onSettingsClicked() {
        listener.onSettingsClicked();
    }

    @OnClick(R.id.creditPanel)
    public void onCreditClicked() {
        listener.onCreditClicked();
    }

    @OnClick(R.id.addFriendsPanel)
    public void onAddFriendsClicked() {
        listener.onAddFriendsClicked();
    }

    public void setFollowingCount(int following) {
        // Substitutes the count into the following_count string resource, so 12 becomes that
        // string with 12 filled in.
        followingCount.setText(getResources().getString(R.string.following_count, following));
    }

    public void setAvailableCredit(final String formattedCredit) {
        // Makes the text visible again in case clearAvailableCredit hid it earlier.
        availableCredit.setVisibility(View.VISIBLE);
        availableCredit.setText(formattedCredit);
    }

    public void clearAvailableCredit() {
        // GONE also releases the layout space that the credit text took up.
        availableCredit.setVisibility(View.GONE);
    }

    public interface OnActionClickedListener {
        void onSettingsClicked();
        void onCreditClicked();
        void onAddFriendsClicked();
    }
}
