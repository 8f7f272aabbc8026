/*
 * Puts a search box row at position 0 in front of the collection list that CollectionAdapter
 * shows, and shifts every other row down by one. getItemViewType, onBindViewHolder and getHeaderId
 * subtract the offset, and getItemCount adds it, so the superclass keeps working with its own
 * indices. The search box holder opens SearchActivity: a tap on the box opens it with an empty
 * bundle, and a tap on the calendar icon first logs an analytics event and then opens it with the
 * calendar bundle.
 */
package com.galvaria.ui.collection;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionListData;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.fragment.BaseCollectionFragment;
import com.galvaria.ui.search.SearchActivity;

public class HomeAdapter extends CollectionAdapter {

    public static final int POSITION_SEARCH_BOX = 0;
    /**
     * Must differ from every view type the superclass returns, or onCreateViewHolder would inflate
     * the search box layout for that type.
     */
    private static final int ITEM_TYPE_SEARCH_BOX = 10;
    /**
     * Number of rows inserted above the superclass list. For example, adapter position 3 maps to
     * superclass position 2.
     */
    public static final int EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST = 1;

    public HomeAdapter(final BaseCollectionFragment fragment, final RecyclerView listView,
            final LinearLayoutManager layoutManager, final CollectionListData data,
            final String url, final LikeHandler likeHandler, int preloadItemsReach,
            final boolean containedToCard, final int headerDrawableRes) {
        super(fragment, listView, layoutManager, data, url, likeHandler, preloadItemsReach, containedToCard, headerDrawableRes);
    }

    @Override
    public int getItemViewType(int position) {
        if (position == POSITION_SEARCH_BOX) {
            return ITEM_TYPE_SEARCH_BOX;
        } else {
            // Adapter position 1 becomes superclass position 0, the first collection item.
            return super.getItemViewType(position - EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_SEARCH_BOX) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_box, parent, false);

            holder = new SearchBoxViewHolder(view);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Position 0 is the search box, which needs no data binding because its clicks are wired
        // when the holder is created. Passing it on would hand the superclass position -1.
        if (position >= EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST) {
            super.onBindViewHolder(viewHolder, position - EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST);
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The search box row comes before every header, so it gets -1 from the shifted position.
        // onBindHeaderViewHolder finds its header through this method, so it is shifted too.
        return super.getHeaderId(position - EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST);
    }

    @Override
    public int getItemCount() {
        // For example, 5 collection rows give 6 adapter rows. With empty data, only the search box
        // is shown.
        return super.getItemCount() + EXTRA_POSITION_COUNT_ON_TOP_OF_USE_CASE_LIST;
    }

    /**
     * Not static, so the click handlers can reach getFragment() of the enclosing adapter.
     */
    public class SearchBoxViewHolder extends RecyclerView.ViewHolder {
        public SearchBoxViewHolder(View view) {
            super(view);
            // Attaches the @OnClick handlers below through the matching ViewBinder.
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.rootView)
        public void onBoxClicked() {
            getFragment().startActivity(SearchActivity.class, new Bundle());
        }

        @OnClick(R.id.calendar_icon)
        public void onCalendarIconClicked() {
            // The event is tracked before the screen is opened.
            YPlanApplication.getInstance().getAnalyticsWrapper().track(TrackableEvent.CALENDAR_ICON_CLICKED);

            getFragment().startActivity(SearchActivity.class, SearchActivity.openWithCalendar());
        }
    }
}
