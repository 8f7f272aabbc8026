/*
 * A vertical stack of FilterRows, one per EventFilter. set stores the result of
 * EventFilter.deepCopy and either rebinds the existing rows or rebuilds them all.
 * getSelectedFilters merges every row's selection into one map keyed by filter key.
 */
package com.galvaria.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.galvaria.proto.EventFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class FilterSelectorView extends LinearLayout {
    private static final String TAG = FilterSelectorView.class.getSimpleName();
    private List<EventFilter> filters;
    private List<FilterRow> filterRows;

    public FilterSelectorView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        filterRows = new ArrayList<>();
    }

    public FilterSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        filterRows = new ArrayList<>();
    }

    public FilterSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        filterRows = new ArrayList<>();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterSelectorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        // Each constructor makes the same setup, so rows always stack vertically and filterRows is
        // never null.
        filterRows = new ArrayList<>();
    }

    public void set(List<EventFilter> filters) {
        set(filters, false);
    }

    public void set(List<EventFilter> filters, boolean forceRedraw) {
        // A null list is ignored and keeps the current rows.
        if (filters == null) return;

        // Rows are rebuilt when none exist yet, when the new list does not count as the same
        // filters per EventFilter.areTheseTheSameFilters, or when forced. Otherwise only their
        // bound data is replaced.
        boolean needsRedraw = getChildCount() == 0 || !EventFilter.areTheseTheSameFilters(this.filters, filters) || forceRedraw;
        if (!needsRedraw) {
            Log.d(TAG, "Updating filters");
            this.filters = EventFilter.deepCopy(filters);
            int i = 0;
            // Rebinding pairs rows and filters by index, so this path depends on the new list
            // lining up with the existing rows.
            for (FilterRow filterRow : filterRows) {
                filterRow.setFilter(this.filters.get(i++));
            }
        } else {
            Log.d(TAG, "Redrawing filters");
            filterRows.clear();
            removeAllViews();
            this.filters = EventFilter.deepCopy(filters);
            for (EventFilter filter : this.filters) {
                // createNew attaches each row to this view; rows built here have no changed
                // listener until setChangedListener is called again.
                filterRows.add(FilterRow.createNew(getContext(), this, filter));
            }
        }
    }

    /**
     * Only rows that exist at call time receive the listener.
     */
    public void setChangedListener(CheckBox.OnCheckedChangedListener listener) {
        for (FilterRow filterRow : filterRows) {
            filterRow.setChangedListener(listener);
        }
    }

    public HashMap<String, Set<String>> getSelectedFilters() {
        HashMap<String, Set<String>> selectedFilters = new HashMap<>();
        for (FilterRow filterRow : filterRows) {
            // If two rows share a filter key, the later row's values replace the earlier row's.
            filterRow.addSelectedValuesToMap(selectedFilters);
        }
        return selectedFilters;
    }
}
