/*
 * A HorizontalScrollView with no behaviour of its own. Its three constructors pass straight
 * through, so it can be created in code or inflated from XML, with or without a default style
 * attribute.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Horizontal scroll container that rows such as {@link FilterRow} extend.
 */
public class NotifierHorizontalScrollView extends HorizontalScrollView {

    public NotifierHorizontalScrollView(Context context) {
        super(context);
    }

    public NotifierHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifierHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
