/*
 * One cell inside a Carousel. It is either an event thumbnail with an image, a gradient and a
 * title, or the trailing "see all" link when its event is null. Carousel's inner adapter creates
 * the holder by view type and binds it through the two-argument apply. That call sizes the cell,
 * fixes the height of a wrap_content parent list and saves the holder in the view's tag. A tap
 * reads that tag back to find the image's screen position and opens the event details, or opens
 * the collection list for the link. preload and cancelPreload start and drop an image request kept
 * in imageLoaderListener.
 */
package com.galvaria.ui.collection;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.ImageSizes;
import com.galvaria.ui.fragment.EventListFragment;
import com.galvaria.ui.widget.EventListItemGradientView;
import com.galvaria.ui.widget.NetworkImageView;

public class CarouselItem extends CollectionListItem implements
        View.OnClickListener, NetworkImageView.OnImageLoaded {

    private Carousel parentCarousel;
    private EventGroupData event;
    private ImageLoader imageLoader;
    private ImageLoaderListener imageLoaderListener;

    public CarouselItem(CollectionAdapter adapter, EventGroupData data,
                        Carousel parent, int horizontalIndex, int verticalIndex) {
        super(adapter, horizontalIndex, verticalIndex);
        event = data;
        parentCarousel = parent;
        imageLoader = YPlanApplication.getInstance().getCommsProcessor().getImageLoader(false);
    }

    public static RecyclerView.ViewHolder onCreateViewHolder(Context context, ViewGroup viewGroup, int viewType) {
        ItemViews views;
        // View type 0 inflates the event thumbnail layout. Any other type inflates the link
        // layout, whose holder has no child views set.
        if (viewType == 0) {
            View convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_collection_carousel_item, viewGroup, false);
            views = new ItemViews(convertView, false);
        } else {
            View convertView = LayoutInflater.from(context)
                    .inflate(R.layout.list_collection_carousel_item_link, viewGroup, false);
            views = new ItemViews(convertView, true);
        }
        return views;
    }

    @Override
    public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder) {
        super.apply(holder);
        return null;
    }

    public RecyclerView.ViewHolder apply(RecyclerView.ViewHolder holder, ViewGroup parent) {
        // Only event cells (type 0) are sized and filled; link cells get only the tag and the
        // click listener.
        if (holder.getItemViewType() == 0) {
            final ItemViews itemViews = (ItemViews) holder;

            final ViewGroup.LayoutParams layoutParams = itemViews.frame.getLayoutParams();
            layoutParams.width = YPlanApplication.getInstance().getImageSizes().thumbImageWidth;
            final float cellAspectRatio = YPlanApplication.getInstance().getImageSizes().thumbImageAspectRatio;
            // Height comes from the shared thumbnail width divided by the aspect ratio; a width of
            // 300 px with a ratio of 1.5 gives 200 px.
            layoutParams.height = (int) (layoutParams.width / cellAspectRatio);

            NetworkImageView netImgView = itemViews.netImgView;
            netImgView.setAspectRatio(cellAspectRatio);
            itemViews.eventTitle.setText(event.desc.eventName);
            setupGradient(itemViews, event.desc.imgGradient, event.desc.listOverlayText);

            netImgView.setBackgroundResource(R.drawable.list_events_item_img_bg);
            netImgView.setReplaceBackgroundOnImageLoaded(true);
            netImgView.setImageUrl(event.desc.imgUrl, false);

            // A wrap_content parent gets a fixed height that fits the item
            final ViewGroup.LayoutParams parentLayoutParams = parent.getLayoutParams();
            if (parentLayoutParams.height == RecyclerView.LayoutParams.WRAP_CONTENT) {
                // After this the parent's height is no longer WRAP_CONTENT, so the resize happens
                // only once, on the first event cell bound.
                parentLayoutParams.height = layoutParams.height + parent.getPaddingTop() + parent.getPaddingBottom();
                parent.requestLayout();
            }
        }

        // onClick reads this tag back as ItemViews to reach the image view.
        holder.itemView.setTag(holder);
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    private void setupGradient(ItemViews views, int color, String addToWaitListText) {
        views.imgGradient.setupGradient(color, views.netImgView);
        // The shifts read only the RGB bytes of the gradient colour and ignore its alpha.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;

        // Light text on dark gradients, dark text on light ones
        int textColor = (0.299f * r + 0.587f * g + 0.114f * b) < 168.3f
                ? 0xFFFFFFF3
                : 0xFF3F4D56;
        views.eventTitle.setTextColor(textColor);
    }

    @Override
    public void preload() {
        // This needs a non-null event. Carousel only preloads indices below its event count, so
        // the link item is never preloaded.
        imageLoaderListener = getImageLoaderListener(imageLoader, event.desc.imgUrl);
    }

    @Override
    public void cancelPreload() {
        // Safe to call more than once or before preload, because the listener is cleared after it
        // is cancelled.
        if (imageLoaderListener != null) {
            imageLoaderListener.cancelRequest();
            imageLoaderListener = null;
        }
    }

    @Override
    public void onClick(View v) {
        final Bundle args = new Bundle();
        args.putSerializable("source", new EventSource(parentCarousel.events.fullCollectionUrl,
                adapter.listView,
                v,
                horizontalIndex,
                verticalIndex,
                parentCarousel.scrollX,
                adapter.scrollY
        ));

        // The link cell has no event and opens the collection list with the same source data.
        if (event == null) {
            // not single event, launch the list instead
            args.putString("url", parentCarousel.events.fullCollectionUrl);
            parentCarousel.launcher.startFragment(EventListFragment.class, args);
        } else {
            int[] location = new int[2];
            final ItemViews itemViews = (ItemViews) v.getTag();
            final NetworkImageView netImgView = itemViews.netImgView;
            netImgView.getLocationOnScreen(location);
            int top = location[1];

            // extraSpace is a width of MAX_ASPECT_RATIO times the image height, centred on the
            // image. An image at x=100, 300 wide, with extraSpace 400, gives left = 100 + (300 -
            // 400) / 2 = 50 and right = 450. Left can fall below the image's own left edge.
            float extraSpace = ImageSizes.MAX_ASPECT_RATIO * netImgView.getHeight();
            float left = location[0] + (netImgView.getWidth() - extraSpace) / 2;
            float right = left + extraSpace;

            // The event group is put in the memory cache before the details activity starts, and
            // only the screen bounds go in the arguments.
            MemoryCache.INSTANCE.updateEventGroup(event);
            args.putInt("top", top);
            args.putInt("left", (int) left);
            args.putInt("right", (int) right);
            parentCarousel.launcher.startActivity(EventGroupDetailsActivity.class, args);
        }
    }

    @Override
    public void onImageLoaded(NetworkImageView imgView) {
        // Marks this item's image as loaded through the flag inherited from CollectionListItem.
        hasPreloaded = true;
    }

    static class ItemViews extends RecyclerView.ViewHolder {
        NetworkImageView netImgView;
        EventListItemGradientView imgGradient;
        TextView eventTitle;
        View frame;

        public ItemViews(View itemView, boolean isLink) {
            super(itemView);
            // Link holders leave every field null, so only type 0 holders may be cast and used for
            // their child views.
            if (!isLink) {
                netImgView = (NetworkImageView) itemView.findViewById(R.id.eventItemImg);
                imgGradient = (EventListItemGradientView) itemView.findViewById(R.id.imgGradient);
                eventTitle = (TextView) itemView.findViewById(R.id.eventTitle);
                frame = itemView.findViewById(R.id.frame);
            }
        }
    }
}
