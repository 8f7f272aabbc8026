/*
 * A LinearLayout legend in which each addPrice call inflates an item showing a price label beside
 * a colour swatch, with every item given equal layout weight. In the layout editor, it fills
 * itself with sample entries.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvaria.R;

public class PriceLegendView extends LinearLayout {

    public PriceLegendView(Context context) {
        super(context);
        init();
    }

    public PriceLegendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PriceLegendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Orientation is set only for the preview; at runtime it comes from XML attributes or
        // LinearLayout's default.
        if (isInEditMode()) {
            // Sample prices and colours for the layout preview
            setOrientation(HORIZONTAL);
            addPrice("£42.50", 0xFF13947D);
            addPrice("£47.50", 0xFF49D281);
            addPrice("£57.50", 0xFFD9CF45);
            addPrice("£69.50", 0xFFFF9400);
            addPrice("£90.50", 0xFFED5C44);
            addPrice("£125.50", 0xFFD21D0E);
        }

    }

    public void addPrice(@NonNull String formattedPrice, @ColorInt int maskColor) {
        // Inflating with attachToRoot false lets the layout params set below replace the inflated
        // ones before addView.
        final View childView = LayoutInflater.from(getContext()).inflate(R.layout.view_price_legend_item, this, false);
        // The item layout must contain textView and colorView ids.
        final TextView textView = ButterKnife.findById(childView, R.id.textView);
        textView.setText(formattedPrice);
        final View colorView = ButterKnife.findById(childView, R.id.colorView);
        colorView.setBackgroundColor(maskColor);
        // MATCH_PARENT with equal weight splits the width evenly in a horizontal layout; for
        // example, six items in 600px each get 600 + (600 - 3600) / 6 = 100px.
        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        childView.setLayoutParams(layoutParams);
        addView(childView);
    }
}
