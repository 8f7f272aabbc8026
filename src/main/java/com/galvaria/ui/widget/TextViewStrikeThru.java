/*
 * Text view that draws its text struck through, by adding the strike-through flag to its paint
 * from each constructor.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewStrikeThru extends TextView {

    public TextViewStrikeThru(Context context) {
        super(context);
        init();
    }

    public TextViewStrikeThru(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewStrikeThru(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // ORs the flag into the existing paint flags so anti-aliasing and other flags stay set.
        getPaint().setFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }
}
