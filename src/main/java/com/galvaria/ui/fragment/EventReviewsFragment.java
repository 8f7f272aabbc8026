/*
 * Shows an event group's reviews as text rows. The listener is registered in onCreateView, and the
 * provider's data is shown at once when it is valid for the URI; otherwise a load starts and
 * onDataLoaded fills the list. The listener is removed in onDestroyView.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.EventGroupFeedbackList;
import com.galvaria.proto.EventGroupUserFeedback;

/**
 * Lists the reviews of an event group, loaded from the "feedback_uri" argument.
 */
public class EventReviewsFragment extends BaseFragment {
    private EndPointProvider feedbackProvider;
    private String feedbackUri;
    private ArrayAdapter<String> adapter;

    /**
     * Server ratings run 0-10; the rating bar shows 0-5 stars in half steps.
     */
    public static float getRemappedRating(double rating) {
        // Math.round gives whole tenths of the 0-10 scale, and halving gives half stars: 7 gives
        // 3.5, and 8.6 rounds to 9 and gives 4.5.
        return Math.round(rating) / 2f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedbackUri = getArguments().getString("feedback_uri");
        feedbackProvider = apiProvider.getEndPointProvider(EndPointList.EVENT_GROUP_FEEDBACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        ListView listView = new ListView(inflater.getContext());
        listView.setBackgroundResource(R.color.white);
        adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);

        // The listener is added before loadData so the response of that load is not missed.
        feedbackProvider.addApiProviderListener(this);
        // Valid data for the same URI is shown without a new request.
        if (feedbackProvider.hasValidData(feedbackUri)) {
            showReviews((EventGroupFeedbackList) feedbackProvider.getData());
        } else {
            feedbackProvider.loadData(feedbackUri, false);
        }
        setTitleBarText(R.string.title_reviews);
        return listView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        feedbackProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        super.onDataLoaded(provider, data);
        // Callbacks from other providers are ignored.
        if (provider == feedbackProvider) {
            showReviews((EventGroupFeedbackList) data);
        }
    }

    private void showReviews(EventGroupFeedbackList reviews) {
        adapter.clear();
        for (EventGroupUserFeedback review : reviews.getObjects()) {
            // A row reads like "Name · 4.5/5" followed by the comment on a new line; the name part
            // is dropped without a profile, and a null comment shows as empty.
            String name = review.getProfile() != null ? review.getProfile().getName() + " · " : "";
            adapter.add(name + getRemappedRating(review.getRating()) + "/5\n" + (review.getComment() == null ? "" : review.getComment()));
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
