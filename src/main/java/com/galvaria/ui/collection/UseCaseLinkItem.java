package com.galvaria.ui.collection;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.proto.UsecaseLink;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.EventListActivity;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.widget.ImageViewRoundedRect;
import com.galvaria.ui.widget.NetworkImageView;

/**
 * An item within a vertical list that shows the available use cases.
 */
public class UseCaseLinkItem extends CollectionListItem implements View.OnClickListener {
    
    /** The actual URL of the image to be displayed */
    private final String image;
    
    /** The URL of the icon to be displayed */
    private final String icon;

    /** The label for this item */
    private final String text;

    /** The collections url for this use case */
    private final String collectionLink;
    
    /** The ARGB value for the text colour */
    private final int textColour;

    /** The ARGB value for the colour filter colour (default colour if not supplied)  */
    private final int tintColour;

    /** The screen from which the use case link has been launched */
    private BaseFragment launcher;

    /** The image loader to use for use case images */
    private final ImageLoader imageLoader;

    /** The image loader listener. Only set whilst preloading for cancellation when recycling. */
    private ImageLoaderListener imageLoaderListener;

    /**
     * Create the item.
     *
     * @param launcher the screen from which the use case link has been launched
     * @param collectionAdapter the adapter for the list in which this item resides. Never {@literal null}.
     * @param verticalPosition vertical position for tracking events
     * @param data the data for the item. Never {@literal null}.
     * @param textColour the color for the text
     * @param tintColour the default color for the tint
     */
    public UseCaseLinkItem(BaseFragment launcher,
                           final CollectionAdapter collectionAdapter,
                           final int verticalPosition,
                           final UsecaseLink data,
                           final int textColour,
                           final int tintColour) {
        super(collectionAdapter, -1, verticalPosition);
        this.image = data.getImage();
        this.icon = data.getIcon();
        this.text = data.getLabel();

        // use the provided tint colour if available, the default one if not
        this.textColour = textColour;
        // The gradient colour from the data is used when present, and the tintColour argument is
        // the fallback.
        this.tintColour = UiUtil.getColour(data.getGradient(), tintColour);

        // This loader is built with false, while LinkItem builds its loader with true.
        this.imageLoader = YPlanApplication.getInstance().getCommsProcessor().
                getImageLoader(false);

        collectionLink = data.getCollection();

        this.launcher = launcher;
    }
    
    /**
     * Return the reusable view item that can be instantiated for a collection.
     *
     * @param context the context. Never {@literal null}.
     * @param parent parent of the view hierarchy. Never {@literal null}.
     * @return a view holder to be used in the virtual list hierarchy.
     */
    public static RecyclerView.ViewHolder getViewHolder(final Context context,
            final ViewGroup parent) {
        final View view = LayoutInflater.from(context).
                inflate(R.layout.list_collection_use_case, parent, false);

        final ViewItems viewItems = new ViewItems(view);
        // Width-to-height ratio of the use case image
        viewItems.image.setAspectRatio(1.2027972F);
        // Rounded corners are only drawn before Lollipop
        viewItems.image.setRoundingEnabled(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP);
        return viewItems;
    }

    @Override
    public RecyclerView.ViewHolder apply(final RecyclerView.ViewHolder viewHolder) {
        super.apply(viewHolder);
        final ViewItems viewItems = (ViewItems) viewHolder;

        viewItems.text.setText(text);
        viewItems.text.setTextColor(textColour);
        // SRC_ATOP draws the tint only over the opaque pixels of the image.
        viewItems.image.setColorFilter(tintColour, PorterDuff.Mode.SRC_ATOP);
        viewItems.image.setImageUrl(image, false);
        viewItems.icon.setImageUrl(icon, true);

        // The listener goes on the dedicated touch view, not on the root view.
        viewItems.touch.setOnClickListener(this);

        return viewHolder;
    }

    @Override
    public void onClick(final View view) {
        final Bundle bundle = new Bundle();
        // The source carries an empty collection name, unlike LinkItem, which passes its
        // collection URL.
        bundle.putSerializable("source", new EventSource("", adapter.listView, view, horizontalIndex, verticalIndex, 0, adapter.scrollY));
        bundle.putString("url", collectionLink);
        // Starts an activity, whereas LinkItem starts a fragment inside its launcher.
        launcher.startActivity(EventListActivity.class, bundle);
    }

    @Override
    public void preload() {
        // This preloads only the background image, not the icon.
        imageLoaderListener = getImageLoaderListener(imageLoader, image);
    }

    @Override
    public void cancelPreload() {
        // Calling this with no preload in flight, or a second time, does nothing.
        if (imageLoaderListener != null) {
            imageLoaderListener.cancelRequest();
            imageLoaderListener = null;
        }
    }
    
    /**
     * The view hierarchy to be inserted into the virtual view hierarchy. These are immutable so any
     * updates must be applied in {@link #apply(RecyclerView.ViewHolder)}.
     *
     */
    private static class ViewItems extends RecyclerView.ViewHolder {
        /** Background image for the item */
        ImageViewRoundedRect image;

        /** Small icon for the item */
        NetworkImageView icon;

        /** Text label for the item */
        TextView text;

        /** Touch target for click actions */
        View touch;

        /**
         * Create a view holder for this view item.
         *
         * @param view the view
         */
        public ViewItems(final View view) {
            super(view);
            image = (ImageViewRoundedRect) view.findViewById(R.id.image);
            icon = (NetworkImageView) view.findViewById(R.id.icon);
            text = (TextView) view.findViewById(R.id.text);
            touch = view.findViewById(R.id.touch);
        }
    }
}
