package com.galvaria.ui.filters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.proto.EventFilter;
import com.galvaria.ui.UiUtil;

/**
 * One selectable filter chip in a filter row. The view's selected state mirrors the filter's.
 * Plain chips are built by {@link #create} and show the option's label; subclasses such as
 * {@link DatePicker} come from their own layouts.
 */
public class FilterLayout extends LinearLayout {

    protected EventFilter filter;
    private TextView label;

    public FilterLayout(Context context) {
        super(context);
    }

    public FilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a chip for the option and adds it to parent.
     */
    public static FilterLayout create(Context context, ViewGroup parent, EventFilter option) {
        FilterLayout cell = new FilterLayout(context);
        // Example: 12 dp of padding on the sides and 6 dp above and below.
        int padding = UiUtil.dipToPixels(context.getResources(), 12);
        cell.label = new TextView(context);
        cell.label.setGravity(Gravity.CENTER);
        cell.label.setPadding(padding, padding / 2, padding, padding / 2);
        // The text turns red while the chip is selected.
        cell.label.setTextColor(new ColorStateList(
                new int[][]{ new int[]{ android.R.attr.state_selected }, new int[0] },
                new int[]{ ContextCompat.getColor(context, R.color.YRed), ContextCompat.getColor(context, R.color.YText) }));
        // The label is set and added before setFilter, so setFilter fills in its text.
        cell.addView(cell.label);
        parent.addView(cell);
        cell.setFilter(option);
        return cell;
    }

    public void setFilter(EventFilter filter) {
        this.filter = filter;
        // Chips inflated from layouts have no label, so only their selected state follows the
        // filter.
        if (label != null) {
            label.setText(filter.getLabel());
        }
        refreshSelectionState();
    }

    public EventFilter getFilter() {
        return filter;
    }

    public void refreshSelectionState() {
        // The filter must be set first; with a null filter this throws. The selected state picks
        // the text colour of the label.
        setSelected(filter.isSelected());
    }

    /**
     * Clears the filter's selection and shows it.
     */
    public void forceDeselect() {
        // The model is changed first and the view then copies it, so the chip and the filter never
        // disagree.
        filter.setSelected(false);
        refreshSelectionState();
    }
}
