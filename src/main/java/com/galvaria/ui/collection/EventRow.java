/*
 * Places several EventItem cells side by side in one recycled row holder, and splits a flat item
 * list into rows of alternating width. apply moves the holder's old cells into a cache and reuses
 * them for the new items, building new cells only when the cache is empty; leftover cells are
 * discarded. createRows works out a column count per row from the tablet, widescreen and landscape
 * flags, then hands out items in order. Preload, cancel, sweetener checks and pending deletes are
 * passed on to each item.
 */
package com.galvaria.ui.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class EventRow extends CollectionListItem {
  static class ViewItems extends RecyclerView.ViewHolder {
    ViewGroup cells;
    /**
     * The cache is filled and emptied within a single apply; holders lists the cells currently
     * shown in the row.
     */
    ArrayDeque<EventItem.ItemViews> recycleCache = new ArrayDeque<EventItem.ItemViews>();
    ArrayList<EventItem.ItemViews> holders = new ArrayList<EventItem.ItemViews>();

    public ViewItems(View v) {
      super(v);
      cells = (ViewGroup) v;
    }

    /**
     * Passes the call to each shown cell's swipe animations.
     */
    public void cancelAnimations() {
      for (EventItem.ItemViews cell : holders) {
        cell.cancelAnimations();
      }
    }
  }

  public static RecyclerView.ViewHolder getViewHolder(Context context, ViewGroup parent) {
    View v = LayoutInflater.from(context).inflate(R.layout.list_collection_event_row, parent, false);
    return new ViewItems(v);
  }

  private List<EventItem> items;
  private boolean tabletSpaced;
  private boolean isLandscape;
  private boolean isWidescreen;
  private boolean containInCard;

  public EventRow(CollectionAdapter collectionParent, List<EventItem> items, boolean tabletSpaced, boolean isLandscape, boolean isWidescreen, int verticalIndex, boolean containInCard) {
    super(collectionParent, -1, verticalIndex);
    this.items = items;
    this.tabletSpaced = tabletSpaced;
    this.isLandscape = isLandscape;
    this.isWidescreen = isWidescreen;
    this.containInCard = containInCard;
  }

  @Override
  public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder) {
    super.apply(holder);
    ViewItems viewItems = (ViewItems) holder;

    // Every held cell is moved to the cache before the views are removed.
    for (int i = 0; i < viewItems.holders.size(); ++i) {
      viewItems.recycleCache.push(viewItems.holders.get(i));
    }
    viewItems.holders.clear();
    viewItems.cells.removeAllViews();

    // Side padding is 60dp for widescreen landscape tablets, 28dp for other tablets and 0
    // otherwise; top and bottom padding stay as they are.
    if (tabletSpaced) {
      if (isLandscape && isWidescreen) {
        viewItems.itemView.setPadding(
          UiUtil.dipToPixels(viewItems.itemView.getResources(), 60), viewItems.itemView.getPaddingTop(),
          UiUtil.dipToPixels(viewItems.itemView.getResources(), 60), viewItems.itemView.getPaddingBottom());
      } else {
        viewItems.itemView.setPadding(
          UiUtil.dipToPixels(viewItems.itemView.getResources(), 28), viewItems.itemView.getPaddingTop(),
          UiUtil.dipToPixels(viewItems.itemView.getResources(), 28), viewItems.itemView.getPaddingBottom());
      }
    } else {
      viewItems.itemView.setPadding(0, viewItems.itemView.getPaddingTop(),
        0, viewItems.itemView.getPaddingBottom());
    }

    for (int i = 0; i < items.size(); ++i) {
      EventItem eventItem = items.get(i);
      EventItem.ItemViews cellItem;
      // Reusing a cached cell keeps its looked-up views and any swipe listener already attached.
      if (viewItems.recycleCache.size() > 0) {
        cellItem = viewItems.recycleCache.pop();
      } else {
        cellItem = (EventItem.ItemViews) EventItem.getViewHolder(viewItems.itemView.getContext(), viewItems.cells, containInCard);
      }
      // The cell is bound before its layout params are adjusted and before it is added back to the
      // row.
      eventItem.apply(cellItem);
      viewItems.holders.add(cellItem);

      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cellItem.itemView.getLayoutParams();
      if (tabletSpaced) {
        layoutParams.rightMargin = UiUtil.dipToPixels(viewItems.itemView.getResources(), 4);
        layoutParams.leftMargin = UiUtil.dipToPixels(viewItems.itemView.getResources(), 4);
      } else {
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
      }
      // All cells get the same width setting and a weight of 1, so they share the row evenly.
      layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
      layoutParams.weight = 1f;

      viewItems.cells.addView(cellItem.itemView);
    }
    // Cached cells left over because the row shrank are dropped rather than kept.
    viewItems.recycleCache.clear();

    return viewItems;
  }

  @Override
  public void preload() {
    for (EventItem item : items) {
      item.preload();
    }
  }

  @Override
  public void cancelPreload() {
    for (EventItem item : items) {
      item.cancelPreload();
    }
  }

  public static List<EventRow> createRows(CollectionAdapter collectionParent, List<EventItem> items, boolean tabletSpaced, boolean isWidescreen, boolean isLandscape, int verticalIndex, boolean containInCard) {
    int bigCount;
    int smallCount;

    if (tabletSpaced) {
      // We'll alternate between 3 and 2 cols in widescreens, 2 and 2 cols in
      // landscape, or 2 and 1 cols otherwise
      bigCount = isWidescreen ? 3 : 2;
      smallCount = (isWidescreen || isLandscape) ? 2 : 1;
    } else {
      // Otherwise, we just use 1-wide cells.
      bigCount = smallCount = 1;
    }

    // Create a list of per-row itemsPerRow values. e.g. if items.size is 7, bigCount
    // is 3 and smallCount is 2, then "config" will be [2, 3, 2].
    ArrayList<Integer> config = new ArrayList<Integer>();
    boolean alt = false;
    // Rows start with smallCount and then alternate. With 4 items, big 3 and small 2, this gives 2
    // then 3, leaving remaining at -1.
    int remaining = items.size();
    // One item gives a single one-column row; no items give no rows.
    if (remaining > 1) {
      while (remaining > 0) {
        config.add(alt ? bigCount : smallCount);
        remaining -= alt ? bigCount : smallCount;
        alt = !alt;
      }
    } else if (remaining == 1) {
      config.add(1);
    }

    // If we overshot, take columns off the last rows until the counts
    // match the number of items.
    while (remaining < 0) {
      int rowCount = config.remove(config.size() - 1);
      if (rowCount > 1) {
        config.add(rowCount - 1);
      }
      remaining++;
    }

    // Build the list of EventRow from the contents of 'items' and items per column
    // from 'config'.
    ArrayList<EventRow> result = new ArrayList<EventRow>(config.size());
    int pos = 0;
    for (Integer columnCount : config) {
      // Each row gets its own list but the same verticalIndex and layout flags.
      EventRow row = new EventRow(collectionParent, new ArrayList<EventItem>(), tabletSpaced, isLandscape, isWidescreen, verticalIndex, containInCard);
      for (int i = 0; i < columnCount; i++) {
        // After trimming, the config counts sum to items.size, so pos never runs past the end.
        EventItem item = items.get(pos++);
        row.items.add(item);
      }
      result.add(row);
    }

    return result;
  }

  public boolean hasSweetener() {
    for (EventItem item : items) {
      if (item.hasSweetener()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each item's own guard decides whether it deletes; rows without a pending swipe do nothing.
   */
  public void completePendingDelete() {
    for (EventItem item : items) {
      item.completePendingDelete();
    }
  }

  public List<EventItem> getItems() {
    return items;
  }
}
