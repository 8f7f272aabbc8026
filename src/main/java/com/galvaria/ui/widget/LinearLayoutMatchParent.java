/*
 * A LinearLayout that always lays itself out at its parent's full width and height, ignoring the
 * bounds the parent assigns.
 */
package com.galvaria.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutMatchParent extends LinearLayout {

    private boolean isOnLayout;

    public LinearLayoutMatchParent(Context context) {
        super(context);
    }

    public LinearLayoutMatchParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public LinearLayoutMatchParent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Calling layout() below re-enters onLayout; the flag makes that nested call do the normal
        // child layout instead of recursing forever.
        if (isOnLayout) {
            super.onLayout(changed, l, t, r, b);
        } else {
            isOnLayout = true;
            // The cast requires the parent to be a View, and its current size becomes this view's
            // bounds at (0, 0).
            View parent = (View) getParent();
            this.layout(0, 0, parent.getWidth(), parent.getHeight());
            isOnLayout = false;
        }
    }

}
