/*
 * Bare RecyclerView view holder that only wraps an item view, for rows that need no cached child
 * views.
 */
package com.galvaria.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DefaultViewHolder extends RecyclerView.ViewHolder {
    public DefaultViewHolder(View itemView) {
        super(itemView);
    }
}
