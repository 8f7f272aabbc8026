/*
 * Lets the user rate a past booking using the FeedbackView taken from the ticket detail layout.
 * Once the view reports a submit, the fragment starts listening to the feedback provider and shows
 * the loading dialog. A success response shows a toast and finishes with RESULT_OK, while an error
 * goes to BaseFragment's handling, which hides the dialog and shows the server's message.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.BookingData;
import com.galvaria.ui.widget.FeedbackView;

/**
 * Rating screen for a past booking (argument "booking"), shown at startup. It reuses the
 * FeedbackView of the ticket detail layout, which posts the feedback itself; the screen closes once
 * the post succeeds.
 */
public class FeedbackFragment extends BaseFragment {
    private EndPointProvider feedbackProvider;
    private BookingData booking;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        booking = (BookingData) getArguments().getSerializable("booking");
        feedbackProvider = apiProvider.getEndPointProvider(EndPointList.FEEDBACK);
        analyticsWrapper.pageView("Feedback", getArguments().getString("source"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View detail = inflater.inflate(R.layout.fragment_my_tickets_detail, container, false);
        // The view is detached from the inflated layout first, because a view that still has a
        // parent cannot be added to the ScrollView.
        FeedbackView feedback = (FeedbackView) detail.findViewById(R.id.feedback);
        ((ViewGroup) feedback.getParent()).removeView(feedback);
        // Visibility is set here, whatever the detail layout gives it.
        feedback.setVisibility(View.VISIBLE);
        feedback.setOnDataSubmittedListener(new FeedbackView.OnDataSubmittedListener() {
            @Override
            public void onDataSubmitted() {
                // The listener is registered only at submit time, so the provider's responses
                // reach this fragment only after the user submits.
                feedbackProvider.addApiProviderListener(FeedbackFragment.this);
                loadingDialog.show(true);
            }
        });
        feedback.setBooking(booking);
        setTitleBarText(booking.eventGroupData.desc.eventName);

        ScrollView root = new ScrollView(inflater.getContext());
        root.setBackgroundResource(R.color.white);
        root.addView(feedback);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed with the view, so a late response no longer reaches this screen.
        feedbackProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        super.onDataLoaded(provider, data);
        if (provider == feedbackProvider) {
            loadingDialog.hide(false);
            Toast.makeText(getActivity(), R.string.rating_confirmation, Toast.LENGTH_LONG).show();
            // The screen closes only after the post succeeds, and the toast stays up after it
            // closes.
            finish(Activity.RESULT_OK);
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
