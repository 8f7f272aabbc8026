/*
 * A collection row that shows a title, an icon and a horizontal RecyclerView of event thumbnails,
 * with a trailing link item that opens the full collection. The constructor builds one
 * CarouselItem per event plus one with null data for the link. The inner adapter selects the link
 * layout for the last position. Each bind of the row creates a new inner adapter and adds up the
 * horizontal scroll in scrollX. CarouselItem reads scrollX, events and launcher when one of its
 * items is tapped.
 */
package com.galvaria.ui.collection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.data.CarouselData;
import com.galvaria.data.EventGroupData;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.EventListFragment;
import com.galvaria.ui.widget.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class Carousel extends CollectionListItem implements View.OnClickListener {
    /**
     * Holds one entry per event plus the trailing link item; the inner adapter uses the same
     * positions.
     */
    private ArrayList<CarouselItem> items;

    final CarouselData events;
    final BaseFragment launcher;

    private boolean preloaded;
    /**
     * Running total of the inner list's horizontal scroll in pixels. It is updated by the scroll
     * listener set in apply and passed to EventSource when an item is tapped.
     */
    int scrollX;
    private static final int CAROUSEL_PRELOAD_COUNT = 3;
    private boolean needsSeparator;

    public Carousel(BaseFragment launcher, CollectionAdapter adapter, CarouselData carousel, int verticalIndex) {
        // The horizontal index -1 marks the row itself rather than a position within the carousel.
        super(adapter, -1, verticalIndex);
        events = carousel;
        this.launcher = launcher;
        items = new ArrayList<CarouselItem>(events.items.size() + 1);
        int horizontalIndex = 0;
        for (final EventGroupData data : events.items) {
            items.add(new CarouselItem(adapter, data, this, horizontalIndex++, verticalIndex));
        }
        // A null data item marks the link cell; tapping it opens the full collection list.
        items.add(new CarouselItem(adapter, null, this, horizontalIndex++, verticalIndex));
    }

    public List<EventGroupData> getEvents() {
        return events.items;
    }

    public static RecyclerView.ViewHolder getViewHolder(Context context) {
        final ViewItems v = new ViewItems(LayoutInflater.from(context).inflate(R.layout.list_collection_carousel, null, false));
        v.listView.setLayoutManager(new LinearLayoutManager(v.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        v.listView.setHorizontalScrollBarEnabled(false);
        return v;
    }

    @Override
    public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder) {
        super.apply(holder);

        final ViewItems viewItems = (ViewItems) holder;
        viewItems.headline.setText(events.title);
        viewItems.itemView.setOnClickListener(this);
        viewItems.listView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public int getItemViewType(int position) {
                // The last position uses view type 1, the link layout, and all other positions use
                // type 0, an event thumbnail.
                return position == getItemCount() - 1 ? 1 : 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
                return CarouselItem.onCreateViewHolder(viewGroup.getContext(), viewGroup, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
                CarouselItem item = items.get(i);
                item.apply(viewHolder, viewItems.listView);

                View v = viewHolder.itemView;
                int edgePadding = UiUtil.dipToPixels(v.getContext().getResources(), 8);
                int intraPadding = UiUtil.dipToPixels(v.getContext().getResources(), 4);
                // The outer edges get 8 dip and the inner sides get 4 dip. So the first item's
                // left side, the last item's right side and every other side use 8, 4 and 4 dip as
                // they apply.
                v.setPadding(i == 0 ? edgePadding : intraPadding, 0, i == getItemCount() - 1 ? edgePadding : intraPadding, 0);
            }

            @Override
            public int getItemCount() {
                // This matches the size of items only while events.items keeps the size it had
                // when the constructor ran.
                return getEvents().size() + 1;
            }
        });
        viewItems.icon.setImageUrl(events.icon, true);
        viewItems.separator.setVisibility(needsSeparator ? View.VISIBLE : View.GONE);
        viewItems.listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollX += dx;
            }
        });
        return viewItems;
    }

    @Override
    public void preload() {
        // Runs only once per Carousel and warms only the first three events at most. The link item
        // is never included, because it sits at index events.items.size().
        if (!preloaded) {
            preloaded = true;
            for (int i = 0; i < CAROUSEL_PRELOAD_COUNT && i < events.items.size(); i++) {
                items.get(i).preload();
            }
        }
    }

    @Override
    public void cancelPreload() {
        // This has no preloaded check, so it cancels the same first three items at most whether or
        // not preload ran.
        for (int i = 0; i < CAROUSEL_PRELOAD_COUNT && i < events.items.size(); i++) {
            items.get(i).cancelPreload();
        }
    }

    @Override
    public void onClick(View v) {
        final Bundle args = new Bundle();
        // A tap on the whole row reports horizontal offset 0, unlike the item taps, which pass the
        // current scrollX.
        args.putSerializable("source", new EventSource(events.fullCollectionUrl,
                adapter.listView,
                v,
                horizontalIndex,
                verticalIndex,
                0,
                adapter.scrollY
        ));
        args.putString("url", events.fullCollectionUrl);
        launcher.startFragment(EventListFragment.class, args);
    }

    public void setSeparatorVisibility(boolean needsSeparator) {
        this.needsSeparator = needsSeparator;
    }

    /**
     * Holds the views of the row layout, which are looked up once when the holder is created.
     */
    static class ViewItems extends RecyclerView.ViewHolder {
        TextView headline;
        RecyclerView listView;
        NetworkImageView icon;
        View separator;

        public ViewItems(View itemView) {
            super(itemView);
            headline = (TextView) itemView.findViewById(R.id.title);
            listView = (RecyclerView) itemView.findViewById(R.id.listView);
            icon = (NetworkImageView) itemView.findViewById(R.id.category_icon);
            separator = itemView.findViewById(R.id.separator);
        }
    }
}
