package com.galvaria.ui.collection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.R;

/**
 * An item within a vertical list that effectively separates the items above
 * it from the items below it.
 */
public class HeaderItem extends CollectionListItem {

    /** The headline text to be shown */
    private String headlineText;

    /** Indicates whether or not to display a horizontal line at the bottom of the view */
    private boolean needsSeparator;

    /**
     * Create the item.
     *
     * @param adapter the adapter for the list in which this item resides. Never {@literal null}.
     * @param headlineText the headline text to be shown
     * @param verticalIndex the index of this item in the vertical list context for tracking events
     */
    public HeaderItem(final CollectionAdapter adapter, final String headlineText,
            final int verticalIndex) {
        // A horizontal index of -1 marks an item that does not sit inside a horizontal list.
        super(adapter, -1,
                verticalIndex);
        // The separator starts hidden because needsSeparator defaults to false until
        // setSeparatorVisibility is called.
        this.headlineText = headlineText;
    }

    /**
     * Return the reusable view item that can be instantiated for a collection.
     * Since these are immutable, they can be reused in any vertical collection.
     *
     * @param context the context. Never {@literal null}.
     * @param parent parent of the view hierarchy. Never {@literal null}.
     * @param drawableId the drawable to seed the text with, or -1 for none.
     * @return a view holder to be used in the virtual list hierarchy.
     */
    public static RecyclerView.ViewHolder getViewHolder(final Context context, final ViewGroup parent,
            final int drawableId) {
        Drawable drawable = null;
        // -1 is the sentinel for no drawable, so the headline is then shown without a leading
        // compound drawable.
        if (drawableId != -1) {
            drawable = context.getResources().getDrawable(drawableId);
        }
        return new ViewItems(LayoutInflater.from(context).inflate(R.layout.list_collection_header,
                parent, false), drawable);
    }

    @Override
    public RecyclerView.ViewHolder apply(final RecyclerView.ViewHolder viewHolder) {
        // The superclass apply runs first so that its shared binding is done before the header
        // fields are written.
        super.apply(viewHolder);

        final ViewItems viewItems = (ViewItems) viewHolder;

        viewItems.headline.setText(headlineText);
        // GONE rather than INVISIBLE, so a hidden separator takes up no space in the layout.
        viewItems.separator.setVisibility(needsSeparator ? View.VISIBLE : View.GONE);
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
     * Sets the visibility of the separator.
     *
     * @param required <code>true</code> if a separator is required, otherwise <code>false</code>
     */
    public void setSeparatorVisibility(final boolean required) {
        // This only takes effect on the next apply, so the adapter has to rebind the item for a
        // change to show.
        this.needsSeparator = required;
    }

    /**
     * The view hierarchy for the header item.
     */
    static class ViewItems extends RecyclerView.ViewHolder {
        /** The headline text displayed in the view */
        TextView headline;

        /**
         * The headline separator view displayed in the view. Note the visibility will be set to
         * GONE if no separator is required (default).
         */
        View separator;

        /**
         * Create a view holder for this view item.
         *
         * @param view the view
         * @param drawable the drawable to seed the text with.
         */
        public ViewItems(final View view, final Drawable drawable) {
            super(view);

            headline = (TextView) view.findViewById(R.id.text);
            // The drawable is fixed once, when the holder is created, so every header bound to
            // this holder shares it.
            headline.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            separator = view.findViewById(R.id.separator);
        }
    }
}
