/*
 * A LinearLayout with no added behaviour, used as the overlay type that OverlaidHeaderListView
 * resizes while the list scrolls.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class OverlayHeader extends LinearLayout {

    public OverlayHeader(Context context) {
        super(context);
    }

    public OverlayHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OverlayHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
