/*
 * Lays out a set of views as wrapped rows and animates them from previous window positions to new
 * ones. setViews splits views into inflated horizontal rows no wider than a given width and
 * remembers each view's origin point. The next onLayout slides every view with an origin from that
 * point to its new place, then forgets the origins. getViews reads current window positions and
 * can detach the views so they can be passed back into setViews, for example on another
 * FlowLayout.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.galvaria.R;
import com.galvaria.proto.Tag;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlowLayout extends LinearLayout {
    private Map<View, Point> tagViews;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions are read after the normal layout pass so the animation ends at the view's
        // final place.
        super.onLayout(changed, l, t, r, b);

        if (tagViews != null) {
            int[] destination = new int[2];
            for (Map.Entry<View, Point> entry : tagViews.entrySet()) {
                View view = entry.getKey();
                Point origin = entry.getValue();

                if (origin != null) {
                    view.getLocationInWindow(destination);
                    // The animation starts at the old window point minus the new one and ends at
                    // offset 0. For example, a view that moved from x 40 to x 160 starts shifted
                    // by -120.
                    TranslateAnimation translate = new TranslateAnimation(origin.x - destination[0], 0, origin.y - destination[1], 0);
                    translate.setDuration(300);
                    view.startAnimation(translate);
                }
            }
            // Clearing the origins makes only the first layout after setViews animate.
            tagViews = null;
        }
    }

    public void setViews(LinkedHashMap<View, Point> views, int maxWidth) {
        removeAllViews();
        tagViews = views;
        // Each view's width is padded by 20dp when deciding where to wrap.
        int cellGrowSpace = UiUtil.dipToPixels(getResources(), 20); // how much the view will grow...
        int rowSize = 0;
        LinearLayout currentRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_tag_row, this, false);
        ArrayList<View> viewsList = new ArrayList<>(views.keySet());
        for (int i = 0; i < viewsList.size(); i++) {
            final View child = viewsList.get(i);
            // Width is limited to maxWidth; a height spec of 0 is UNSPECIFIED, so height is
            // unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST), 0);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            rowSize += child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin + cellGrowSpace;

            // Example: maxWidth 300 and three views each costing 120 give 120, 240, then 360. The
            // third view closes the first row and is placed in a new row. An empty row always
            // accepts the next view, even one wider than maxWidth.
            if (rowSize > maxWidth && currentRow.getChildCount() > 0) { // New row required
                addView(currentRow); // Not adding this child; it goes into the next row
                currentRow = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.list_tag_row, this, false);
                rowSize = 0;
                // Stepping back reprocesses the same view against the new, empty row.
                i--;
            } else if (i == viewsList.size() - 1) { // Last one
                // Only the last view commits the final row, so an empty map adds no rows.
                currentRow.addView(child);
                addView(currentRow);
            } else {
                currentRow.addView(child);
            }
        }
    }

    /**
     * Every child of each row must carry a Tag as its view tag. Views with equal tags collapse to
     * one entry.
     */
    public Map<Tag, View> getTags() { // Each child view carries its Tag as the view tag
        Map<Tag, View> tagButtons = new HashMap<>();
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View view = row.getChildAt(j);
                tagButtons.put((Tag)view.getTag(), view);
            }
        }
        return tagButtons;
    }

    /**
     * Positions are read before any removal. Detaching views from their rows lets them be added to
     * another parent, since Android refuses to add a view that still has a parent.
     */
    public Map<View, Point> getViews(boolean removeFromParent) {
        Map<View, Point> tagButtons = new HashMap<>();
        int[] location = new int[2];
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup row = (ViewGroup) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                View view = row.getChildAt(j);
                view.getLocationInWindow(location);
                tagButtons.put(view, new Point(location[0], location[1])); // onLayout can use to figure out it's offset for animation
            }
            if (removeFromParent) {
                row.removeAllViews();
            }
        }

        if (removeFromParent) {
            removeAllViews();
        }

        return tagButtons;
    }
}
