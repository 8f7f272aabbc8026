/*
 * A horizontally scrolling row of selectable cells, one per option of a single EventFilter.
 * Options with an empty value are skipped unless their type is "date_picker". The date-picker cell
 * and the ordinary cells are mutually exclusive: tapping an ordinary cell clears the date
 * selection, and confirming dates force-deselects every other cell. Each change is reported
 * through the checked-changed listener with a null argument. addSelectedValuesToMap turns the
 * current selection into a key-to-values entry for the caller.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.proto.EventFilter;
import com.galvaria.ui.filters.DatePicker;
import com.galvaria.ui.filters.FilterLayout;
import com.galvaria.ui.util.CalendarPickerHelper;
import com.galvaria.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FilterRow extends NotifierHorizontalScrollView implements CalendarPickerHelper.OnCalendarPickerListener {
    private DatePicker datePicker = null;
    private EventFilter filter;
    private List<FilterLayout> filterViews = new ArrayList<>();
    private CheckBox.OnCheckedChangedListener changedListener;

    public FilterRow(Context context) {
        super(context);
    }

    public FilterRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static FilterRow createNew(Context ctx, ViewGroup parent, EventFilter filter) {
        View row = LayoutInflater.from(ctx).inflate(R.layout.list_filter_row, parent, false);
        parent.addView(row);
        // The inflated layout is added to the parent before use, and the row widget is looked up
        // inside it by id.
        FilterRow filterRow = (FilterRow) row.findViewById(R.id.filter_row);
        // setFilter runs while filterViews is still empty, so it only stores the filter;
        // inflateCells then builds the cells from it.
        filterRow.setFilter(filter);
        filterRow.inflateCells();
        return filterRow;
    }

    private void inflateCells() {
        ViewGroup filterViewsLayout = (ViewGroup) findViewById(R.id.multipleDates);
        // If several options are date pickers, the field datePicker ends up holding the last one
        // created.
        for (EventFilter option : filter.getOptions()) {

            // Date_picker is special case
            if (!"date_picker".equals(option.getType()) && TextUtils.isEmpty(option.getValue())) {
                continue;
            }

            FilterLayout cell;
            if ("date_picker".equals(option.getType())) {
                cell = DatePicker.create(getContext(), filterViewsLayout, option, this);
                datePicker = (DatePicker) cell;
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) { // DatePicker's onClick
                        DatePicker datePicker = ((DatePicker) v);
                        datePicker.setSelectedOnClick();
                        datePicker.showCalendar();
                    }
                });
            } else {
                cell = FilterLayout.create(getContext(), filterViewsLayout, option);
                cell.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FilterLayout filterLayout = (FilterLayout) v;

                        deselectDatePicker();

                        // Ordinary cells toggle independently, so several values of one filter can
                        // be selected at once.
                        filterLayout.getFilter().setSelected(!filterLayout.getFilter().isSelected());
                        filterLayout.refreshSelectionState();
                        notifyChanged();
                    }
                });
            }
            filterViews.add(cell);
        }
    }

    /**
     * Clears both the date picker's selected flag and its stored date values, so no stale dates
     * are reported afterwards.
     */
    private void deselectDatePicker() {
        if (datePicker != null && datePicker.getFilter().isSelected()) {
            datePicker.getFilter().setSelected(false);
            datePicker.getSelectedValues().clear();
            datePicker.refreshSelectionState();
        }
    }

    private void notifyChanged() {
        if (changedListener != null) {
            // The argument is always null here, so listeners must not rely on it to tell which
            // cell changed.
            changedListener.onCheckChanged(null);
        }
    }

    public void setChangedListener(CheckBox.OnCheckedChangedListener changedListener) {
        this.changedListener = changedListener;
    }

    /**
     * Rebinds existing cells by position, skipping the same options inflateCells skipped so that
     * indices line up. If there are more kept options than cells, the extra options are ignored.
     */
    public void setFilter(EventFilter filter) {
        this.filter = filter;

        int i = 0;
        for (EventFilter option : filter.getOptions()) {
            if (i >= filterViews.size()) {
                break;
            }
            if (!"date_picker".equals(option.getType()) && TextUtils.isEmpty(option.getValue())) {
                continue;
            }
            filterViews.get(i++).setFilter(option);
        }
    }

    /**
     * Example: with no dates picked and options "a" and "b" selected, the map gets filter key
     * mapped to {a, b}. A selected date picker takes priority and reports its date strings
     * instead. An empty selection adds no entry at all.
     */
    public void addSelectedValuesToMap(HashMap<String, Set<String>> selectedFilters) {
        Set<String> selectedValues = new HashSet<>();
        if (datePicker != null && datePicker.getFilter().isSelected()) {
            selectedValues = datePicker.getSelectedValues();
        } else {
            for (EventFilter option : filter.getOptions()) {
                if (option.isSelected()) {
                    selectedValues.add(option.getValue());
                }
            }
        }

        if(!selectedValues.isEmpty()) {
            selectedFilters.put(filter.getKey(), selectedValues);
        }
    }

    @Override
    public void onDatesConfirmed(List<Date> selectedDates) { // Called from datepicker
        // deselect others...
        for (FilterLayout filterLayout : filterViews) {
            if (filterLayout != datePicker) {
                filterLayout.forceDeselect();
            }
        }

        datePicker.getFilter().setSelected(true);
        datePicker.setLabelToUseWith(selectedDates);
        datePicker.setSelectedValues(DateUtil.getSelectedDatesAsSetOfStrings(selectedDates));
        datePicker.refreshSelectionState();

        scrollToView(datePicker);
        notifyChanged();
    }

    private void scrollToView(final View viewToScrollTo) {
        // Posting defers the scroll until pending layout has run, so the cell's right edge is
        // current. The row then scrolls so that edge becomes its left scroll position.
        post(new Runnable() {
            @Override
            public void run() {
                if (viewToScrollTo != null) {
                    smoothScrollTo(viewToScrollTo.getRight(), 0);
                }
            }
        });
    }
}
