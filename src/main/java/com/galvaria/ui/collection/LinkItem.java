package com.galvaria.ui.collection;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.proto.CollectionLink;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.EventListFragment;
import com.galvaria.ui.widget.NetworkImageView;

/**
 * An item within a vertical list that represents a horizontal list linked to it.
 */
public class LinkItem extends CollectionListItem implements View.OnClickListener {


    /** Characteristics for the list entry */
    private CollectionLink data;

    /** The launcher*/
    private BaseFragment launcher;

    /** The iconLoader to use for the link icon */
    private final ImageLoader iconLoader;

    /** The image loader listener, passed to manage lifecycle for preloading */
    private ImageLoaderListener imageLoaderListener;

    /** The color of the background */
    private int colour;

    /**
     * Create the item.
     *
     * @param launcher the fragment used to launch the onClick intent. Never {@literal null}.
     * @param adapter the adapter for the list in which this item resides. Never {@literal null}.
     * @param data the data containing the configuration for the item. Never {@literal null}.
     * @param verticalPosition vertical position for tracking events
     */
    public LinkItem(final BaseFragment launcher, final CollectionAdapter adapter,
            final CollectionLink data, final int verticalPosition) {
        // A horizontal index of -1 marks an item that does not sit inside a horizontal list.
        super(adapter, -1, verticalPosition);
        this.launcher = launcher;
        this.data = data;

        // The background colour is resolved once, in the constructor, with 0 as the fallback, and
        // is reused both for the background and as the title colour passed on click.
        final int backgroundColour =
                UiUtil.getSolidColor(data.getColor(), 0);
        colour = backgroundColour;
        // This loader is built with true, while UseCaseLinkItem builds its loader with false.
        iconLoader = YPlanApplication.getInstance().getCommsProcessor().getImageLoader(true);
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
        return new ViewItems(LayoutInflater.from(context).inflate(R.layout.list_collection_link,
                parent, false));
    }

    @Override
    public RecyclerView.ViewHolder apply(final RecyclerView.ViewHolder viewHolder) {
        super.apply(viewHolder);
        final ViewItems viewItems = (ViewItems) viewHolder;

        // The click listener is set again on every bind because recycled holders are shared
        // between items.
        viewItems.background.setOnClickListener(this);
        viewItems.headline.setText(data.getLabel());

        final int textColor = UiUtil.getSolidColor(data.getTextColor(), 0);
        viewItems.headline.setTextColor(textColor);

        // Set the color for the background
        final GradientDrawable textBackgroundDrawable = (GradientDrawable)
                viewItems.background.getBackground();
        // The cast assumes the background of the layout is a GradientDrawable, so a different
        // drawable would throw a ClassCastException here.
        textBackgroundDrawable.setColor(colour);
        viewItems.icon.setImageUrl(data.getIcon(), true);
        return viewItems;
    }

    @Override
    public void preload() {
        // The listener is kept so that cancelPreload can abandon the icon request if the item is
        // recycled first.
        imageLoaderListener = getImageLoaderListener(iconLoader, data.getIcon());
    }

    @Override
    public void cancelPreload() {
        // Calling this with no preload in flight, or a second time, does nothing.
        if (imageLoaderListener != null) {
            imageLoaderListener.cancelRequest();
            imageLoaderListener = null;
        }
    }

    @Override
    public void onClick(final View view) {
        final Bundle bundle = new Bundle();
        // The source records the list position and the scroll offset for event tracking.
        bundle.putSerializable(
                "source", new EventSource(data.getCollection(),
                        adapter.listView, view, horizontalIndex, verticalIndex,
                        0, adapter.scrollY));
        bundle.putString("url", data.getCollection());
        // The same resolved colour is sent to the next screen as its title colour.
        bundle.putInt("titleColour", colour);
        launcher.startFragment(EventListFragment.class, bundle);
    }

    /**
     * The view hierarchy to be inserted into the virtual view hierarchy. These are immutable so any
     * updates must be applied in {@link #apply(RecyclerView.ViewHolder)}.
     *
     */
    static class ViewItems extends RecyclerView.ViewHolder {
        /** The headline text displayed in the view */
        TextView headline;
        /** The background for the text view (including its alpha) displayed in the view */
        View background;
        /** The icon for the link */
        NetworkImageView icon;

        /**
         * Create a view holder for this view item.
         *
         * @param view the view
         */
        public ViewItems(final View view) {
            super(view);
            headline = (TextView) view.findViewById(R.id.text);
            background = view.findViewById(R.id.backgroundView);
            icon = (NetworkImageView) view.findViewById(R.id.icon);
        }
    }
}
