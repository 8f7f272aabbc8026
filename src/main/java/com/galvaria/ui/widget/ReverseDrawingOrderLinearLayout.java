/*
 * Reverses only the drawing order, not the layout order, so the first child is painted on top
 * where children overlap.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that draws its children last to first, so earlier children overlap later ones.
 */
public class ReverseDrawingOrderLinearLayout extends LinearLayout {

    public ReverseDrawingOrderLinearLayout(Context context) {
        super(context);
        // Without this, the framework does not consult getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    public ReverseDrawingOrderLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
    }

    public ReverseDrawingOrderLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // For example, with 3 children, draw steps 0, 1 and 2 paint children 2, 1 and 0, so child
        // 0 is drawn last.
        return childCount - 1 - i;
    }
}
