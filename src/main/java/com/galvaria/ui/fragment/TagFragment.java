/*
 * Builds a screen of check boxes, one per customer tag, each ticked when the tag has a like URI.
 * On confirm it compares the ticks with that loaded state and sends the differences as at most two
 * bulk posts, one to the like endpoint and one to the unlike endpoint. onCreateView registers for
 * the tag provider and refreshes it; onDataLoaded fills the flow layout, and saveTags later reads
 * the tags back from that layout. Confirm finishes with RESULT_OK and back finishes with
 * RESULT_CANCELED, each after its own analytics event.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.BulkPost;
import com.galvaria.proto.Tag;
import com.galvaria.proto.TagList;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.widget.FlowLayout;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Interest picker: the customer's tags (liked ones ticked) in a FlowLayout. Confirm posts the
 * changed ticks as bulk likes / unlikes; back skips. Shown on first run or from settings
 * ("openedFromSettings").
 */
public class TagFragment extends BaseFragment {
    private EndPointProvider tagProvider;
    private FlowLayout flowLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched once and shared by onCreateView, onDataLoaded and saveTags; onDataLoaded matches
        // loads against it by identity.
        tagProvider = apiProvider.getEndPointProvider(EndPointList.CUSTOMER_TAG);
        // Arguments are read without a null check, so they must be set; only when the key is
        // absent is the first-run flag stored.
        if (getArguments().getSerializable("openedFromSettings") == null) {
            apiProvider.getSettingsApplication().setTagsHaveBeenShown();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(R.color.white);
        ScrollView scrollView = new ScrollView(inflater.getContext());
        flowLayout = new FlowLayout(inflater.getContext());
        flowLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(flowLayout);
        // A height of 0 with weight 1 gives the scroll view all the height left after the button,
        // so confirm stays visible below a long list.
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(inflater.getContext());
        confirm.setText(R.string.btn_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTags();
            }
        });
        root.addView(confirm);

        // The listener is registered before the refresh so the load result reaches onDataLoaded;
        // the data is invalidated first so the refresh does not rest on earlier loaded data.
        tagProvider.addApiProviderListener(this);
        tagProvider.invalidateData();
        tagProvider.refreshData();
        setTitleBarText(R.string.title_interests);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a load finishing after the view is gone
        // does not fill a detached layout.
        tagProvider.removeApiProviderListener(this);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        super.onDataLoaded(provider, data);
        if (provider == tagProvider) {
            // Values are null because no positions are given; the LinkedHashMap keeps the views in
            // tag order.
            LinkedHashMap<View, Point> views = new LinkedHashMap<>();
            for (Tag tag : ((TagList) data).getObjects()) {
                CheckBox tagView = new CheckBox(getActivity());
                tagView.setText(tag.getName());
                // Having a like URI means already liked, the same rule saveTags compares the tick
                // against.
                tagView.setChecked(tag.getLikeUri() != null);
                tagView.setTag(tag);
                tagView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                views.put(tagView, null);
            }
            // Lays the boxes out against the full screen width in pixels.
            flowLayout.setViews(views, getResources().getDisplayMetrics().widthPixels);
        }
    }

    private void saveTags() {
        BulkPost like = new BulkPost();
        BulkPost unlike = new BulkPost();
        // Only changed ticks produce items. For example, with A liked and still ticked, B not
        // liked but now ticked, and C liked but now unticked, like gets B's resource URI, unlike
        // gets C's like URI, and A adds nothing.
        for (Map.Entry<Tag, View> entry : flowLayout.getTags().entrySet()) {
            Tag tag = entry.getKey();
            boolean checked = ((CheckBox) entry.getValue()).isChecked();
            if (checked && tag.getLikeUri() == null) {
                like.getItems().add(Collections.singletonMap("tag", tag.getResourceUri()));
            } else if (!checked && tag.getLikeUri() != null) {
                unlike.getItems().add(Collections.singletonMap("resource_uri", tag.getLikeUri()));
            }
        }
        // Empty lists are not posted, so confirming with no changes sends nothing.
        if (!like.getItems().isEmpty()) {
            apiProvider.getEndPointProvider(EndPointList.CUSTOMER_TAG_LIKE).postData(like);
        }
        if (!unlike.getItems().isEmpty()) {
            apiProvider.getEndPointProvider(EndPointList.CUSTOMER_TAG_UNLIKE).postData(unlike);
        }
        // Invalidated so the next showing reloads the likes instead of reusing the state before
        // these posts.
        tagProvider.invalidateData();
        // Tracking and finishing follow the posts directly, without waiting for their responses.
        analyticsWrapper.track(TrackableEvent.CUSTOMER_TAG_LIKES_SUCCEEDED);
        finish(Activity.RESULT_OK);
    }

    @Override
    public boolean onBackPressed() {
        analyticsWrapper.track(TrackableEvent.CUSTOMER_TAG_LIKES_SKIPPED);
        finish(Activity.RESULT_CANCELED);
        return true;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
