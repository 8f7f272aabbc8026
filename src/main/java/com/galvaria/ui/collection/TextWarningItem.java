package com.galvaria.ui.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.proto.TextBlock;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.widget.NetworkImageView;

import java.io.Serializable;

/**
 * An item within a vertical list that shows a headline, body text and an image.
 */
public class TextWarningItem extends CollectionListItem implements Serializable {

    /** The headline text to be shown */
    private final String headline;

    /** The body text to be shown */
    private final String body;

    /** The url to the image to be downloaded */
    private final String imageUrl;

    /**
     * Create the item.
     *
     * @param adapter the adapter for the list in which this item resides. Never {@literal null}.
     * @param data the data containing the configuration for the item. Never {@literal null}.
     * @param verticalIndex the index of this item in the vertical list context for tracking events
     */
    public TextWarningItem(final CollectionAdapter adapter, final TextBlock data,
                           final int verticalIndex) {
        // A horizontal index of -1 marks an item that does not sit inside a horizontal list.
        super(adapter, -1, verticalIndex);
        this.headline = data.getHeadline();
        this.body = data.getBodyText();
        this.imageUrl = data.getImageUrl();
    }

    /**
     * Return the reusable view item that can be instantiated for a collection.
     * Since these are immutable, they can be reused in any vertical collection.
     *
     * @param context the context. Never {@literal null}.
     * @param parent parent of the view hierarchy. Never {@literal null}.
     * @return a view holder to be used in the virtual list hierarchy.
     */
    public static RecyclerView.ViewHolder getViewHolder(final Context context, final ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(R.layout.list_collection_warning_text, parent, false);
        return new ViewItems(view);
    }

    @Override
    public RecyclerView.ViewHolder apply(final RecyclerView.ViewHolder viewHolder) {
        super.apply(viewHolder);
        final ViewItems viewItems = (ViewItems) viewHolder;

        viewItems.headline.setText(headline);
        // A null or empty headline hides the view entirely, so it takes up no space.
        viewItems.headline.setVisibility(TextUtils.isEmpty(headline) ? View.GONE : View.VISIBLE);

        viewItems.description.setText(body);
        viewItems.description.setVisibility(TextUtils.isEmpty(body) ? View.GONE : View.VISIBLE);

        // The image URL is set even when it is null, so a recycled holder does not keep the
        // previous image.
        viewItems.image.setImageUrl(imageUrl, false);
        // Only null hides the image, so an empty URL string leaves it visible.
        viewItems.image.setVisibility(imageUrl == null ? View.GONE : View.VISIBLE);

        return viewItems;
    }

    @Override
    public void preload() {
        // no-op
    }

    @Override
    public void cancelPreload() {
        // no-op
    }

    /**
     * The view hierarchy for the text warning item.
     */
    public static class ViewItems extends RecyclerView.ViewHolder {
        /** The headline text displayed in the view */
        TextView headline;

        /** The description text displayed in the view */
        TextView description;

        /** The image displayed in the view */
        NetworkImageView image;

        /**
         * Create a view holder for this view item.
         *
         * @param view the view
         */
        public ViewItems(final View view) {
            super(view);

            // Uses UiUtil.findView, while the other items in this package use findViewById.
            headline = (TextView) UiUtil.findView(view, R.id.text);
            description = (TextView) UiUtil.findView(view, R.id.description);
            image = (NetworkImageView) UiUtil.findView(view, R.id.image);
        }
    }
}
