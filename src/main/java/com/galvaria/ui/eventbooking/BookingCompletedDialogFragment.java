/*
 * Confirmation dialog with a view-ticket button and a dismiss button. Butter Knife binds the
 * buttons in onCreateView and unbinds them in onDestroyView. Clicks go to
 * BookingCompletedPresenter, which calls back closeDialog and openTicketsTab through ViewContract.
 * onStart records a booking-confirmation page view each time the dialog starts.
 */
package com.galvaria.ui.eventbooking;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.reporting.analytics.Screen;
import com.galvaria.ui.MainActivity;

public class BookingCompletedDialogFragment extends DialogFragment implements
        BookingCompletedPresenter.ViewContract {
    public static final String FRAGMENT_TAG = "BookingCompleted";

    private BookingCompletedPresenter presenter;

    /**
     * Creates the fragment with an empty arguments Bundle; no state is passed in.
     */
    public static BookingCompletedDialogFragment newInstance() {
        BookingCompletedDialogFragment fragment = new BookingCompletedDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The presenter is created here, before onCreateView binds the click handlers, so every
        // handler finds it set.
        presenter = new BookingCompletedPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_booking_feedback, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every onStart, so the page is logged again whenever the dialog becomes
        // visible again.
        YPlanApplication.getInstance()
                .getAnalyticsWrapper()
                .track()
                .withPage(Screen.BOOKING_CONFIRMATION);
    }

    @Override
    public void onDestroyView() {
        ButterKnife.unbind(this);

        super.onDestroyView();
    }

    @Override
    public void openTicketsTab() {
        // The presenter calls closeDialog first, so the tickets tab opens only if the fragment
        // still has an activity at this point.
        if (getActivity() != null) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            Bundle bundle = new Bundle();
            // MainActivity receives the tab index under the key "tabToOpen".
            bundle.putInt("tabToOpen", 2);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void closeDialog() {
        this.dismiss();
    }

    @OnClick(R.id.btn_positive)
    public void onViewTicketClicked() {
        presenter.onViewTicketClicked();
    }

    @OnClick(R.id.btn_negative)
    public void onDismissClicked() {
        presenter.onDismissClicked();
    }
}
