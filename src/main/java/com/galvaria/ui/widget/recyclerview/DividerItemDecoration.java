/*
 * Draws thin divider lines over RecyclerView children with one shared Paint, along either each
 * child's right edge or its bottom edge, inset by start and end padding. The constructor sets a 1
 * dp width, a background colour and 16 dp insets, and the setters can change these before drawing.
 */
package com.galvaria.ui.widget.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    private final Paint mPaint = new Paint();

    private int mOrientation;

    private float mPaddingStart;

    private float mPaddingEnd;

    private boolean isFooterDividersEnabled;

    public DividerItemDecoration(Context context, int orientation) {
        // With STROKE style, the stroke width set below is the divider thickness, centred on the
        // child's edge.
        mPaint.setStyle(Paint.Style.STROKE);

        setOrientation(orientation);

        Resources res = context.getResources();
        setDividerHeight(UiUtil.dipToPixels(res, 1));
        setDividerColour(res.getColor(R.color.background_main));
        float padding = UiUtil.dipToPixels(res, 16);
        setPadding(padding, padding);
    }

    public void setOrientation(int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    public void setDividerHeight(int dividerHeight) {
        mPaint.setStrokeWidth(dividerHeight);
    }
    public void setDividerColour(int color) {
        mPaint.setColor(color);
    }

    public void setPadding(float paddingStart, float paddingEnd) {
        mPaddingStart = paddingStart;
        mPaddingEnd = paddingEnd;
    }

    public void setFooterDividersEnabled(boolean enabled) {
        isFooterDividersEnabled = enabled;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Add the custom divider, note if setFooterDividersEnabled(false) then exclude the last child
        final int childCount = parent.getChildCount();
        // Counts only attached children. With footer dividers off, the last attached child is
        // skipped, so five children give four dividers, and zero children give -1 and no loop.
        int childCountWithoutFooter = isFooterDividersEnabled ? childCount : childCount - 1;

        for (int i = 0; i < childCountWithoutFooter; i++) {
            View child = parent.getChildAt(i);

            float right = child.getRight();
            float bottom = child.getBottom();

            // VERTICAL draws a vertical line on the child's right edge, shortened by mPaddingStart
            // at the top and mPaddingEnd at the bottom. Otherwise a horizontal line runs along the
            // bottom edge, inset from left and right.
            if (mOrientation == VERTICAL) {
                float top = child.getTop();
                c.drawLine(right, top + mPaddingStart, right, bottom - mPaddingEnd, mPaint);
            } else {
                float left = child.getLeft();
                c.drawLine(left + mPaddingStart, bottom, right - mPaddingEnd, bottom, mPaint);
            }
        }
    }
}
