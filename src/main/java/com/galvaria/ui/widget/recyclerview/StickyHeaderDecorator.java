package com.galvaria.ui.widget.recyclerview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A decorator that allows a RecyclerView to have {@link StickyAdapter}, and update the header during scroll to the
 * header for the top displayed item.
 */
public class StickyHeaderDecorator extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    private final Rect headerViewRect = new Rect();

    private RecyclerView.ViewHolder headerViewHolder;

    private long mHeaderId;

    private StickyAdapter mAdapter;

    private int parentWidth;

    private boolean headerPressed;

    private Boolean previouslyAtTop = null;

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c,parent,state);

        // Nothing is drawn before the list has laid out any children.
        if (parent.getChildCount() <= 0 || parent.getLayoutManager().getChildCount() <= 0) return;

        // Check the parent contents have not changed
        if (parent.getWidth() != parentWidth || mAdapter != parent.getAdapter()) {
            parentWidth = parent.getWidth();
            mAdapter = (StickyAdapter) parent.getAdapter();

            // Be sure to re-bind:
            mHeaderId = -1;
            headerViewHolder = null;
        }

        View topChild = parent.getChildAt(0);
        final int topChildPosition = parent.getChildAdapterPosition(topChild);

        // The header follows the first attached child, which is the top visible item.
        final long headerId = mAdapter.getHeaderId(topChildPosition);

        if (headerId != mHeaderId) {
            // Check if header has changed
            mHeaderId = headerId;
            if (mHeaderId >= 0) {
                // If no current header holder, then inflate one
                if (headerViewHolder == null) {
                    headerViewHolder = mAdapter.onCreateHeaderViewHolder(parent);

                    // Update item touch listener
                    parent.removeOnItemTouchListener(this);
                    parent.addOnItemTouchListener(this);
                }

                // Bind current header view
                mAdapter.onBindHeaderViewHolder(headerViewHolder, topChildPosition);
                View headerView = headerViewHolder.itemView;
                layoutHeaderView(parent, headerView);

                // Records the header's laid-out size for touch hit-testing; drawHeader later moves
                // its vertical position.
                headerViewRect.set(headerView.getLeft(), headerView.getTop(), headerView.getRight(), headerView.getBottom());
            }
        }

        if (mHeaderId >= 0) {
            drawHeader(c, parent);
        }
    }

    private void drawHeader(Canvas c, RecyclerView parent) {
        View headerView = headerViewHolder.itemView;
        final int headerHeight = headerView.getHeight();
        headerViewRect.top = 0;
        headerViewRect.bottom = headerHeight;
        View nextView;

        // Search the children till the first one that isn't the header section (there may not be one if we are at the end of the list)
        for (int i = 1; i < parent.getChildCount(); i++) {
            // Determine if current child header has changed

            nextView = parent.getChildAt(i);
            // Check if next view y overlaps the header height
            if (nextView.getTop() < headerHeight) {
                final int nextPosition = parent.getChildAdapterPosition(nextView);
                final long nextHeaderId = mAdapter.getHeaderId(nextPosition);
                if (nextHeaderId != mHeaderId) {
                    // The next section's item pushes the sticky header up so the two do not
                    // overlap.
                    headerViewRect.top = nextView.getTop() - headerHeight;
                    headerViewRect.bottom = nextView.getTop();
                    break;
                }
            }

            // Once a child reaches below the header there is nothing further that can overlap it.
            if (nextView.getBottom() >= headerHeight) {
                break;
            }
        }
        c.save();
        c.translate(0, headerViewRect.top);
        c.clipRect(0, 0, headerView.getWidth(), headerView.getHeight());
        headerView.draw(c);
        c.restore();
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        boolean actionDown = e.getAction() == MotionEvent.ACTION_DOWN;
        if (actionDown) {
            // A press only counts when it lands inside the header's current drawn area.
            headerPressed = mHeaderId >= 0 && headerViewRect.contains((int) e.getX(), (int) e.getY());
            previouslyAtTop = null;
        }

        // Forward on the event
        if (headerPressed) {
            onTouchEvent(rv, e);
        }

        // Return true if action is down and if the event intersects with the header
        return actionDown && headerPressed;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        // Forward the event to the header view
        if (mHeaderId >= 0) {
            View headerView = headerViewHolder.itemView;
            headerView.dispatchTouchEvent(e);
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * Measures the header view to make sure its size is greater than 0 and will be drawn
     */
    private static void layoutHeaderView(RecyclerView parent, View header) {
        if (header.getLayoutParams() == null) {
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Height is left unspecified so the header takes its own wrap height.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);

        header.measure(childWidth, childHeight);
        // Placed at the origin; drawHeader translates it to the on-screen position.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }
}
