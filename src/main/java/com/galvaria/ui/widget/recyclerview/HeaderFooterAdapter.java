/*
 * Wraps a subclass's list with an optional header view at position 0 and an optional footer view
 * at the last position. The final RecyclerView methods reserve view types 0 and 1 for these, shift
 * the subclass's types up by 2, and shift its positions down by one when a header exists. They
 * then call the Impl methods using the subclass's own numbering.
 */
package com.galvaria.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class HeaderFooterAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 2;

    protected View headerView;
    protected View footerView;

    /**
     * The setters only store the view; nothing here tells the RecyclerView that the item count
     * changed.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder vh;
        switch (viewType) {
            case TYPE_HEADER:
                vh = new HeaderFooterView(headerView);
                break;
            case TYPE_FOOTER:
                vh = new HeaderFooterView(footerView);
                break;
            default:
                // Removes the +2 offset, so the subclass sees its own type numbers.
                vh = onCreateViewHolderImpl(viewGroup, viewType - TYPE_ITEM);
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Header and footer holders are not bound. With a header, position 3 binds subclass item
        // 2.
        if ((headerView == null || i != 0) && (footerView == null || i != (getItemCount() - 1))) {
            onBindViewHolderImpl(viewHolder, headerView != null ? i - 1 : i);
        }
    }

    @Override
    public final int getItemCount() {
        int count = getItemCountImpl();
        if (headerView != null) count++;
        if (footerView != null) count++;
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // With a header, a footer and three items the count is 5: position 0 is the header, 4 is
        // the footer, and positions 1 to 3 map to items 0 to 2.
        if (headerView != null && position == 0) {
            return TYPE_HEADER;
        } else if (footerView != null && position == (getItemCount() - 1)) {
            return TYPE_FOOTER;
        } else {
            // The header view shifts item positions by one
            int impl = getItemViewTypeImpl(headerView != null ? position - 1 : position);
            // A negative type would collide with the reserved ones; for example, -1 + 2 equals the
            // footer type 1.
            if (impl < 0) throw new RuntimeException("getItemViewType must return >= 0");
            return TYPE_ITEM + impl;
        }
    }

    abstract public void onBindViewHolderImpl(RecyclerView.ViewHolder viewHolder, int i);

    abstract public RecyclerView.ViewHolder onCreateViewHolderImpl(ViewGroup viewGroup, int viewType);

    abstract public int getItemCountImpl();

    abstract public int getItemViewTypeImpl(int position);

    static class HeaderFooterView extends RecyclerView.ViewHolder {
        public HeaderFooterView(View itemView) {
            super(itemView);
        }
    }
}
