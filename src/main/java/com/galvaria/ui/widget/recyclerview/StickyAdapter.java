/*
 * Supplies sticky list headers: a header id for each item position, and creation and binding of
 * the holder that draws it.
 */
package com.galvaria.ui.widget.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface StickyAdapter<VH extends RecyclerView.ViewHolder> {

    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup viewGroup);

    void onBindHeaderViewHolder(VH holder, int position);
}
