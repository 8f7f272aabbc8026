/*
 * Builds the rows of a sticky-header RecyclerView from CollectionListData and feeds them to the
 * list. setupRows turns each data entry into a CollectionListItem, merges runs of consecutive
 * events into EventRow rows and records where the headers sit. getItemViewType and
 * onCreateViewHolder share one integer code per item class. onBindViewHolder applies an item, sets
 * its padding and separator, may animate it in, and schedules a delayed preload of images around
 * the visible range. items is null until setupRows runs, so counting and binding depend on it
 * having been called first.
 */
package com.galvaria.ui.collection;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.galvaria.R;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseCollectionFragment;
import com.galvaria.ui.widget.recyclerview.StickyAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The adapter to the main list for events.
 */
public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyAdapter {

    private static final float SWIPE_RESISTANCE = 1.7f;
    private static final int SWIPE_TRIGGER_DP = 60;
    private float lastY = -1;
    public int scrollY;

    /**
     * Maps an adapter position to the item whose preload was started from that position. preload()
     * cancels and drops any entry that falls outside the current window.
     */
    private final HashMap<Integer, CollectionListItem> preloadingItems;
    /**
     * Each message runs preload for the current visible range. onBindViewHolder clears any pending
     * message and posts a new one, so a preload only runs once binding has paused for
     * DELAY_BEFORE_PRELOADER ms.
     */
    private final Handler preloader;

    protected LinearLayoutManager layoutManager;
    protected RecyclerView listView;
    private ArrayList<CollectionListItem> items;
    /**
     * Ascending positions in items that hold a HeaderItem. The index of a position in this list is
     * that header's sticky header id.
     */
    private ArrayList<Integer> headerIndices;

    /**
     * This is a single undo slot, so a second temporary removal overwrites the first, and only the
     * later one can be restored.
     */
    private CollectionListItem temporarilyRemovedItem;
    private int temporarilyRemovedItemPos=-1;

    private BaseCollectionFragment fragment;
    private CollectionListData data;
    private String collectionUrl;
    private LikeHandler likeHandler;
    private int headerDrawableRes = -1;
    private final int preloadReach;
    private boolean containInCard;
    public static final int DEFAULT_PRELOAD_REACH = 2;
    private static final long DELAY_BEFORE_PRELOADER = 200;

    /**
     * Basic constructor.
     * @param fragment The parent Fragment.
     * @param listView The parent RecyclerView.
     * @param layoutManager The list's layout manager.
     * @param data A list of the main list objects.
     * @param collectionUrl The data collection URL for updating favourites.
     * @param likeHandler The class that handles the implementation of the favourites.
     * @param preloadItemsReach how many items to prefetch beyond each end of the visible range.
     */
    public CollectionAdapter(final @NonNull BaseCollectionFragment fragment,
                             final @NonNull RecyclerView listView,
                             final @NonNull LinearLayoutManager layoutManager,
                             final @NonNull CollectionListData data,
                             final @NonNull String collectionUrl,
                             final @NonNull LikeHandler likeHandler,
                             final int preloadItemsReach,
                             final boolean containInCard,
                             final int headerDrawableRes) {
        this.fragment = fragment;
        this.listView = listView;
        this.layoutManager = layoutManager;
        this.data = data;
        this.collectionUrl = collectionUrl;
        this.likeHandler = likeHandler;
        this.preloadReach = preloadItemsReach;
        this.containInCard = containInCard;
        this.headerDrawableRes = headerDrawableRes;
        this.preloadingItems = new HashMap<>();
        // A Handler built from a Callback alone runs on the Looper of the thread that calls the
        // constructor.
        preloader = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                preload(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
                return true;
            }
        });
    }

    /**
     * The first non-null field in this order decides the class, so an entry with both stickyTitle
     * and eventGroup becomes a HeaderItem. An entry with none of these fields gives null, and
     * addCollectionDataToList adds nothing for it.
     */
    protected Class getRequiredListClass(final CollectionItemData collectionItem) {
        return collectionItem.stickyTitle != null ? HeaderItem.class :
                collectionItem.eventGroup != null ? EventItem.class :
                        collectionItem.carousel != null ? Carousel.class :
                                collectionItem.collectionLink != null ? LinkItem.class :
                                        collectionItem.textBlock != null ? TextWarningItem.class :
                                                collectionItem.useCaseLink != null ? UseCaseLinkItem.class :
                                                        null;
    }

    /**
     * Get viewHolder to hold and recycle views.
     * @param parent parent viewGroup.
     * @param viewType i.e., {@link #getItemViewType(int)}.
     * @return ViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // These codes must match getItemViewType. A code with no case here, such as 5 or 7,
        // returns a null holder.
        switch (viewType) {
            case 0:
                holder = EventItem.getViewHolder(fragment.getActivity(), parent, containInCard);
                break;
            case 1:
                holder = HeaderItem.getViewHolder(fragment.getActivity(), parent, headerDrawableRes);
                break;
            case 2:
                holder = Carousel.getViewHolder(fragment.getActivity());
                break;
            case 3:
                holder = LinkItem.getViewHolder(fragment.getActivity(), parent);
                break;
            case 4:
                holder = EventRow.getViewHolder(fragment.getActivity(), parent);
                break;
            case 6:
                holder = TextWarningItem.getViewHolder(fragment.getActivity(), parent);
                break;
            case 8:
                holder = UseCaseLinkItem.getViewHolder(fragment.getActivity(), parent);
                break;
            case 9:
                holder = NextPageItem.getViewHolder(fragment.getActivity(), parent);
                break;
        }
        return holder;
    }

    /**
     * Apply the content of the object to the view holder created in {@link #onCreateViewHolder(ViewGroup, int)}.
     * @param holder the holder to update.
     * @param position position in the list.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // This local named data hides the adapter's data field within the method.
        CollectionListItem data = items.get(position);
        setupSeparator(position, data);
        data.apply(holder);

        // The fan-in runs only while the top of the list is shown, or nothing is laid out yet
        // (-1). Each row starts its animation later in proportion to its position.
        if(fragment.isFanInEnabled() && layoutManager.findFirstVisibleItemPosition() <= 0) {
            // With a 1000 px list and 100 dp at 200 px, numVisible is 5 and the step is 400/5 = 80
            // ms, capped at 80 ms. A list shorter than 100 dp counts as one, giving the 80 ms cap.
            int numVisible = Math.max(1, listView.getHeight()/ UiUtil.dipToPixels(listView.getResources(), 100));
            long startDelay = 400/numVisible;
            startDelay = Math.min(80, startDelay);
            // The row starts 100 dp lower and fully transparent, then slides up and fades in over
            // 200 ms.
            holder.itemView.setTranslationY(UiUtil.dipToPixels(holder.itemView.getResources(), 100));
            holder.itemView.setAlpha(0);
            holder.itemView.animate().translationY(0).alpha(1).setDuration(200).setInterpolator(new DecelerateInterpolator()).setStartDelay(position * startDelay).start();
        }

        // Top and bottom padding are both recomputed on every bind, because a recycled holder may
        // still carry padding from another position. Left and right padding are kept.
        int interItemPadding = getBottomPadding(position, data, holder.itemView.getResources());
        int topItemPadding = getTopPadding(position, data, holder.itemView.getResources());
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), topItemPadding, holder.itemView.getPaddingRight(), interItemPadding);

        preloader.removeMessages(0);
        preloader.sendEmptyMessageDelayed(0, DELAY_BEFORE_PRELOADER);
    }

    /**
     * The window reaches preloadReach items past each end of the visible range, clipped to the
     * list. With 10 items, a visible range of 3..6 and reach 2, the window is 1..8. An empty list
     * gives last = -1, so nothing starts.
     */
    private void preload(int firstVisiblePosition, int lastVisiblePosition) {
        int first = Math.max(0, firstVisiblePosition - preloadReach);
        int last = Math.min(items.size() - 1, lastVisiblePosition + preloadReach);
        // Preloads already running for positions that have left the window are cancelled and
        // untracked. Ones still inside the window are kept so they are not started twice.
        for (Iterator<Map.Entry<Integer, CollectionListItem>> preloadingIter = preloadingItems.entrySet().iterator(); preloadingIter.hasNext(); ) {
            Map.Entry<Integer, CollectionListItem> preloading = preloadingIter.next();
            if (preloading.getKey() >= first && preloading.getKey() <= last) {
                continue;
            }
            preloading.getValue().cancelPreload();
            preloadingIter.remove();
        }
        for (int i = first; i <= last; i++) {
            if (preloadingItems.containsKey(i)) {
                continue;
            }
            CollectionListItem newPreload = items.get(i);
            // Items whose image load has already succeeded are skipped. A tracked item stays in
            // the map until it leaves the window.
            if (!newPreload.hasPreloaded) {
                preloadingItems.put(i, newPreload);
                newPreload.preload();
            }
        }
    }

    /**
     * Only EventRow and LinkItem get bottom padding. The last item gets 8 dp. An item followed by
     * an EventRow without a sweetener gets 2 dp, and one followed by a LinkItem gets 8 dp. Every
     * other case gets 0.
     */
    private int getBottomPadding(int position, CollectionListItem data, Resources resources) {
        if (data instanceof EventRow || data instanceof LinkItem) {
            if (position == items.size() - 1) {
                return UiUtil.dipToPixels(resources, 8);
            } else if (position < items.size() - 1) {
                Object nextItem = items.get(position + 1);
                if (nextItem instanceof EventRow && !((EventRow) nextItem).hasSweetener()) {
                    return UiUtil.dipToPixels(resources, 2);
                } else if(nextItem instanceof LinkItem) {
                    return UiUtil.dipToPixels(resources, 8);
                }
            }
        }
        return 0;
    }

    /**
     * Only a LinkItem at the very top gets 8 dp of top padding.
     */
    private int getTopPadding(int position, CollectionListItem data, Resources resources) {
        if (position == 0 && data instanceof LinkItem) {
            return UiUtil.dipToPixels(resources, 8);
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The check compares exact classes, so a subclass of any of these types reaches the
        // exception.
        Class t = items.get(position).getClass();
        if (t == EventItem.class) {
            return 0;
        } else if (t == HeaderItem.class) {
            return 1;
        } else if (t == Carousel.class) {
            return 2;
        } else if (t == LinkItem.class) {
            return 3;
        } else if (t == EventRow.class) {
            return 4;
        } else if (t == TextWarningItem.class) {
            return 6;
        } else if (t == UseCaseLinkItem.class) {
            return 8;
        } else if (t == NextPageItem.class) {
            return 9;

        } else {
            throw new RuntimeException("unexpected type " + t);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Rebuilds every row from scratch for the given pixel size, which feeds the screen-size
     * breakpoints. It then rescans for HeaderItem positions by exact class and refreshes the whole
     * list.
     */
    public void setupRows(int width, int height) {
        if (data != null) {
            items = new ArrayList<CollectionListItem>();
            addCollectionDataToList(fragment.getActivity(), data, items, width, height);
            headerIndices = new ArrayList<Integer>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getClass() == HeaderItem.class) {
                    headerIndices.add(i);
                }
            }
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void addCollectionDataToList(Context context, CollectionListData collectionData, ArrayList<CollectionListItem> items, int width, int height) {

        // && binds tighter than ||, so the screen counts as large when it is wider than 650 dp, or
        // wider than 550 dp in landscape. For example, 600 dp wide by 400 dp high is large, but
        // 600 dp wide in portrait is not.
        boolean largeScreen = width > UiUtil.dipToPixels(context.getResources(), 650) || width > UiUtil.dipToPixels(context.getResources(), 550) && width > height;
        boolean wideScreen = width > UiUtil.dipToPixels(context.getResources(), 1000);
        boolean isLandscape = width > height;
        // Collects the EventItems of the current run of consecutive event entries until the run
        // can be laid out as rows.
        ArrayList<EventItem> blockOfEvents = null;
        // eventCount numbers events across the whole collection rather than within each run, and
        // carouselCount does the same for carousels.
        int eventCount=0;
        int carouselCount=0;
        for (int i = 0; i < collectionData.items.size(); i++) {

            CollectionItemData collectionItem = collectionData.items.get(i);

            Class type = getRequiredListClass(collectionItem);
            if (type == HeaderItem.class) {
                // The index passed here is the entry's position in collectionData.items, not its
                // position in the built list.
                items.add(new HeaderItem(this, collectionItem.stickyTitle.getText(), i));
            } else if (type == EventItem.class) {
                if (blockOfEvents == null) {
                    blockOfEvents = new ArrayList<>();
                }

                EventItem eventItem = new EventItem(fragment, this, likeHandler, collectionItem.eventGroup, collectionUrl, eventCount++, getSelectedDateFrom(collectionData));
                eventItem.setFavouritesListener(fragment);
                blockOfEvents.add(eventItem);
            } else if (type == Carousel.class) {
                items.add(new Carousel(fragment, this, collectionItem.carousel, carouselCount++));
            } else if (type == LinkItem.class) {
                items.add(new LinkItem(fragment, this, collectionItem.collectionLink, i));
            } else if (type == TextWarningItem.class) {
                items.add(new TextWarningItem(this, collectionItem.textBlock, i));
            } else if (type == UseCaseLinkItem.class) {
                items.add(new UseCaseLinkItem(fragment, this, i, collectionItem.useCaseLink, ContextCompat.getColor(context, R.color.YWhite),
                        Integer.MIN_VALUE));
            }

            // A run of consecutive events ends here, so lay it out as rows
            if (blockOfEvents != null && (i == collectionData.items.size() - 1 || getRequiredListClass(collectionData.items.get(i + 1)) != EventItem.class)) {
                items.addAll(EventRow.createRows(this, blockOfEvents, largeScreen, wideScreen, isLandscape, i, containInCard));
                blockOfEvents = null;
            }

        }

        // When the data names a next page, a NextPageItem is added as the final row. Its vertical
        // index is the row count before it was added.
        if(!UiUtil.isEmpty(data.nextPage)) {
            items.add(new NextPageItem(fragment, this, 0, items.size()));
        }

    }

    @Nullable
    private String getSelectedDateFrom(final @Nullable CollectionListData collectionData) {
        // Gives the first preselected date, or null when there is no data, no list or an empty
        // list.
        return collectionData != null && collectionData.preselectedDates != null && !collectionData.preselectedDates.isEmpty() ? collectionData.preselectedDates.get(0) : null;
    }

    /**
     * A Carousel or HeaderItem shows its separator when the next row is a header or an EventRow
     * with a sweetener. Other item types and the last row are left unchanged.
     */
    private void setupSeparator(final int position, final @NonNull CollectionListItem item) {
        boolean needSeparator = false;
        if(position < items.size() - 1) {
            Object nextItem = items.get(position + 1);
            if(nextItem instanceof HeaderItem) {
                needSeparator = true;
            } else if (nextItem instanceof EventRow && ((EventRow) nextItem).hasSweetener()) {
                needSeparator = true;
            }
        }
        if(needSeparator) {
            if(item instanceof Carousel) {
                ((Carousel) item).setSeparatorVisibility(needSeparator);
            } else if(item instanceof HeaderItem) {
                ((HeaderItem) item).setSeparatorVisibility(needSeparator);
            }
        }
    }


    @Override
    public long getHeaderId(int position) {
        // Returns the index in headerIndices of the last header at or before the position, or -1
        // when no header comes before it. With headers at 0, 5 and 9, position 7 gives 1.
        int headerId = -1;
        for (int i=0; i<headerIndices.size(); i++) {
            if (headerIndices.get(i) > position) {
                break;
            }
            headerId = i;
        }
        return headerId;

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return HeaderItem.getViewHolder(fragment.getActivity(), parent, headerDrawableRes);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Finds the HeaderItem that governs this position and binds its content into the sticky
        // header holder.
        CollectionListItem item = items.get(headerIndices.get((int) getHeaderId(position)));
        item.apply(viewholder);
    }

    /**
     * Completes the pending deletes of every EventRow and EventItem. Other item types are left
     * alone.
     */
    public void deletePending() {
        for (CollectionListItem item : items) {
            if (item instanceof EventRow) {
                EventRow eventRow = (EventRow) item;
                eventRow.completePendingDelete();
            } else if (item instanceof EventItem) {
                EventItem eventItem = (EventItem) item;
                eventItem.completePendingDelete();
            }
        }
    }

    public void setHeaderDrawableRes(int drawableRes) {
        this.headerDrawableRes= drawableRes;
    }

    /**
     * The loop runs over a copy of the list because the matching entry is removed during the loop.
     * It stops at the first match. An event inside an EventRow removes the whole row, and if
     * nothing matches, nothing changes.
     */
    public void removeEventTemporarily(final EventItem event) {
        final List<CollectionListItem> iterItems = new ArrayList<>(items);
        for(int itemPos = 0; itemPos < iterItems.size(); itemPos ++) {
            CollectionListItem collectionListItem = iterItems.get(itemPos);
            if (collectionListItem instanceof EventRow) {
                EventRow eventRow = (EventRow) collectionListItem;
                if(eventRow.getItems().contains(event)) {
                    removeItemAndNotify(itemPos);
                    break;
                }
            } else if (collectionListItem instanceof EventItem) {
                EventItem eventItem = (EventItem) collectionListItem;
                if(eventItem.equals(event)) {
                    removeItemAndNotify(itemPos);
                    break;
                }
            }
        }
    }

    public void restoreTemporarilyRemovedEvent() {
        // Runs only when a removal is stored. Headers at or after the slot move down by one before
        // the item is reinserted, which undoes the shift made on removal. The slot is then emptied
        // so that a second call does nothing.
        if(temporarilyRemovedItemPos >= 0 && temporarilyRemovedItem != null) {
            shiftHeaderIndices(temporarilyRemovedItemPos, 1);
            items.add(temporarilyRemovedItemPos, temporarilyRemovedItem);
            notifyItemInserted(temporarilyRemovedItemPos);
            temporarilyRemovedItemPos = -1;
            temporarilyRemovedItem = null;
        }
    }

    /**
     * The removed item and its position are kept for restoreTemporarilyRemovedEvent. With headers
     * at 0, 5 and 9, removing position 3 leaves them at 0, 4 and 8.
     */
    private void removeItemAndNotify(int i) {
        temporarilyRemovedItemPos = i;
        temporarilyRemovedItem = items.remove(i);
        shiftHeaderIndices(i, -1);
        notifyItemRemoved(i);
    }

    /**
     * Adds delta to every header position at or after from, so the sticky header ids keep pointing
     * at the right rows after a single insert or removal.
     */
    private void shiftHeaderIndices(int from, int delta) {
        for (int h = 0; h < headerIndices.size(); h++) {
            if (headerIndices.get(h) >= from) {
                headerIndices.set(h, headerIndices.get(h) + delta);
            }
        }
    }

    public BaseCollectionFragment getFragment() {
        return fragment;
    }
}
