package com.galvaria.ui.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.ui.DefaultViewHolder;
import com.galvaria.ui.fragment.BaseCollectionFragment;

/**
 * An item within a vertical list that loads the next page when it is preloaded.
 */
public class NextPageItem extends CollectionListItem {

    /**
     * The fragment that owns the paging, and the one asked for the next page.
     */
    private BaseCollectionFragment fragment;

    protected NextPageItem(BaseCollectionFragment fragment, final CollectionAdapter adapter,
            final int positionHorizontal, final int positionVertical) {
        // Unlike other items, this one passes through the horizontal index it is given.
        super(adapter, positionHorizontal, positionVertical);
        this.fragment = fragment;
    }

    /**
     * Return the reusable view item that can be instantiated for a collection.
     * Since these are immutable, they can be reused in any vertical collection.
     *
     * @param context the context. Never {@literal null}.
     * @param parent parent of the view hierarchy. Never {@literal null}.
     * @return a view holder to be used in the virtual list hierarchy.
     */
    public static RecyclerView.ViewHolder getViewHolder(final Context context,
            final ViewGroup parent) {
        final View view = LayoutInflater.from(context).
                inflate(R.layout.list_collection_next,
                        parent, false);
        return new DefaultViewHolder(view);
    }

    @Override
    public void preload() {
        // Preloading this item is the trigger for fetching the next page, so it runs each time the
        // item comes near the visible range.
        fragment.loadNextPage();
    }

    /**
     * A page load that has started is not cancelled when this item is recycled.
     */
    @Override
    public void cancelPreload() {
        //no-op
    }

}
