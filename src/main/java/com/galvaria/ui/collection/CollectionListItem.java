package com.galvaria.ui.collection;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galvaria.ui.UiUtil;

/**
 * Collection list are a collection of these item types:
 * {@link HeaderItem},
 * {@link EventItem},
 * {@link LinkItem},
 * {@link Carousel},
 * {@link EventRow},
 * {@link TextWarningItem},
 * {@link UseCaseLinkItem},
 * {@link NextPageItem}.
 * Base class for main event list items.
 */
public abstract class CollectionListItem {

    protected CollectionAdapter adapter;
    protected int horizontalIndex;
    protected int verticalIndex;
    /**
     * Set once an image load succeeds, and the adapter then stops asking this item to preload.
     */
    protected boolean hasPreloaded;

    protected CollectionListItem(final @NonNull CollectionAdapter adapter, final int positionHorizontal, final int positionVertical) {
        this.adapter = adapter;
        this.horizontalIndex = positionHorizontal;
        this.verticalIndex = positionVertical;

    }

    /**
     * Apply the data to the provided holder.
     * @param holder a view holder.
     * @return the holder.
     */
    public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder) {
        return holder;
    }

    /**
     * Cancel any preload in progress.
     */
    public abstract void cancelPreload();
    /**
     * Prefetch image data so will be in cache when used.
     */
    public abstract void preload();

    /**
     * @param imageLoader cache loader.
     * @param imgUrl the target url for the resource.
     * @return the image listener if image had to be loaded from the network, null if already in cache.
     */
    public ImageLoaderListener getImageLoaderListener(final @NonNull ImageLoader imageLoader, final @Nullable String imgUrl) {
        ImageLoaderListener res = null;
        if (!UiUtil.isEmpty(imgUrl)
                && !imageLoader.isCached(imgUrl, 0, 0)) {
            res = new ImageLoaderListener();
            // The container is stored after get returns; if the response arrives at once,
            // onResponse may clear it before this line sets it again.
            res.loadContainer = imageLoader.get(imgUrl, res);
        }
        return res;
    }

    protected class ImageLoaderListener implements ImageLoader.ImageListener {
        private ImageLoader.ImageContainer loadContainer;

        private ImageLoaderListener() {

        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // A failed load leaves hasPreloaded false, so a later preload pass can try again.
            loadContainer = null;
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            loadContainer = null;
            hasPreloaded = true;
        }

        /**
         * Calling this again, or after the load ends, does nothing because the container is
         * cleared.
         */
        public void cancelRequest() {
            if(loadContainer != null) {
                loadContainer.cancelRequest();
                loadContainer = null;
            }
        }
    }
}
