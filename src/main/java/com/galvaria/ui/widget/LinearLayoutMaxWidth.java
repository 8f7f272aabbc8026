/*
 * A LinearLayout whose measured width is capped at 400dp whenever the parent imposes a width
 * limit.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.galvaria.ui.UiUtil;

public class LinearLayoutMaxWidth extends LinearLayout {

    int maxWidth;

    public LinearLayoutMaxWidth(Context context) {
        super(context);
        init();
    }

    public LinearLayoutMaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinearLayoutMaxWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Converted to pixels once at construction, so the cap follows the density at that time.
        maxWidth = UiUtil.dipToPixels(getResources(), 400);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureMode = MeasureSpec.getMode(widthMeasureSpec);

        // UNSPECIFIED specs carry no size to compare against, so they pass through uncapped.
        if (measureMode == MeasureSpec.AT_MOST || measureMode == MeasureSpec.EXACTLY) {
            int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            if (measuredWidth > maxWidth) {
                // Keeps the original mode; for example, EXACTLY 600px with a 400px cap becomes
                // EXACTLY 400px.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, measureMode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
