package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView that keeps an overlay header in sync with its scroll position. A spacer view of the
 * overlay's original height is added as the first list header; while the spacer is visible, the
 * overlay is resized to follow it (never below the minimum height). Once the spacer has scrolled
 * out of view, the overlay stays at its minimum height.
 */
public class OverlaidHeaderListView extends ListView {

    private int maxHeight;
    private int minHeight;
    private View overlayListItemSpacer;
    private OverlayHeader overlayView;

    private boolean maximized;
    private boolean squeezingEnabled;

    private OnOverlayChangedListener onOverlayChangedListener;

    public OverlaidHeaderListView(Context context) {
        super(context);
    }

    public OverlaidHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlaidHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFadingEdgeLength(0);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Calculate the current height of the overlay header, which is a function
     * of the maximum height and the maximum squeeze.
     * <p></p>
     * While the spacer header is visible, the result is a resizing
     * of the header from the max value down to the minimum.
     */
    private void updateOverlayHeight() {
        final int newHeight;

        // Without an adapter, the header count alone cannot show where the spacer is, so the full
        // height is used.
        if (!squeezingEnabled || getAdapter() == null) {
            // If squeezing is disabled, we simply return the max height
            newHeight = maxHeight;
        } else if (getFirstVisiblePosition() == 0 && getAdapter().getCount() > 0) {
            // The spacer's bottom edge is the distance from the list top to the end of the header
            // space; it falls as it scrolls up and is floored at minHeight.
            newHeight = Math.max(overlayListItemSpacer.getTop() + overlayListItemSpacer.getHeight(), minHeight);
        } else {
            // When first item is no longer visible, the maximum squeeze applies.
            newHeight = minHeight;
        }

        // If the new and old height are different we resize according to the new height.
        if (newHeight != overlayView.getLayoutParams().height) {
            // Only resize when height actually changed
            if (overlayView.getLayoutParams().height != newHeight) {
                // need to request a relayout
                overlayView.getLayoutParams().height = newHeight;
                overlayView.requestLayout();
            }
            // maximized updates only when the height changes.
            maximized = newHeight >= maxHeight;

            if (onOverlayChangedListener != null) {
                onOverlayChangedListener.onOverlayHeightChanged(newHeight);
            }
        }
    }

    public void setOverlayView(OverlayHeader overlayView, int maxHeight, int minHeight) {
        this.overlayView = overlayView;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;

        // The spacer has to be header index 0 so that first visible position 0 means the spacer is
        // on screen.
        if (getHeaderViewsCount() > 0) {
            throw new RuntimeException("setOverlayView must be called once, before any other headers are added.");
        }

        overlayListItemSpacer = new View(getContext());
        // Width 1 is enough because the spacer only reserves vertical space beneath the overlay.
        overlayListItemSpacer.setLayoutParams(new AbsListView.LayoutParams(1, maxHeight));

        // Passing false makes the spacer unselectable, so it takes no clicks.
        addHeaderView(overlayListItemSpacer, null, false);

        updateOverlayHeight();

        // This replaces any scroll listener set earlier; a listener set later would stop the
        // overlay tracking.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateOverlayHeight();
            }
        });
    }

    public void setSqueezingEnabled(boolean enabled) {
        this.squeezingEnabled = enabled;
    }

    public OnOverlayChangedListener getOnOverlayChangedListener() {
        return onOverlayChangedListener;
    }

    public void setOnOverlayChangedListener(OnOverlayChangedListener listener) {
        this.onOverlayChangedListener = listener;
    }

    public interface OnOverlayChangedListener {
        void onOverlayHeightChanged(int newHeight);
    }
}
