/*
 * A filter control that shows a date label and opens a calendar picker for choosing dates. create
 * inflates the view, builds the picker limited to the latest option date (today at the earliest),
 * then applies the filter. setFilter loads the valid and preselected dates into the picker and
 * sets the label. Tapping records the current selected state, so dismissing the calendar restores
 * it.
 */
package com.galvaria.ui.filters;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.proto.EventFilter;
import com.galvaria.ui.util.CalendarLabelFormatter;
import com.galvaria.ui.util.CalendarPickerHelper;
import com.galvaria.ui.widget.FilterRow;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

public class DatePicker extends FilterLayout {

    private static final String DEFAULT_LABEL = "Date";

    private TextView          tv;
    private boolean           prevSelectedState;
    private Set<String>       selectedValues = new HashSet<>();
    private String            label          = "";
    private CalendarPickerHelper calendarPicker;
    private CalendarLabelFormatter   calendarLabelFormatter;

    public DatePicker(Context context) {
        super(context);
    }

    public DatePicker(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public DatePicker(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    /**
     * createCalendarPicker must run before setFilter, because setFilter calls
     * calendarPicker.setDates and would throw on a null picker.
     */
    public static DatePicker create(Context context, ViewGroup parent, EventFilter filter, FilterRow containingFilterRow) {
        DatePicker dp = (DatePicker) LayoutInflater.from(context).inflate(R.layout.filter_item_datepicker, parent, false);
        parent.addView(dp);
        dp.createCalendarPicker(filter, containingFilterRow);
        dp.setFilter(filter);
        return dp;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tv = (TextView) this.findViewById(R.id.eventDay);
        // This is a placeholder formatter; setFilter replaces it with one that uses the filter's
        // own label.
        calendarLabelFormatter = CalendarLabelFormatter.createWithDefaultLabel(DEFAULT_LABEL);
    }

    private void createCalendarPicker(EventFilter filter, FilterRow containingFilterRow) {
        // The upper date bound starts at today and moves forward to the latest option. For
        // example, if one option is ten days ahead, max becomes that day, while options in the
        // past leave max at today.
        LocalDate max = LocalDate.now();
        for (EventFilter subFilter : filter.getOptions()) {
            // ISO_LOCAL_DATE parsing throws if an option value is not in year-month-day form.
            LocalDate localDate = LocalDate.parse(subFilter.getValue(), DateTimeFormatter.ISO_LOCAL_DATE);
            if (localDate.isAfter(max)) {
                max = localDate;
            }
        }

        calendarPicker = CalendarPickerHelper.createNewCalendarPicker(getContext(), max, containingFilterRow,
                new CalendarPickerHelper.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Restores the state saved by setSelectedOnClick, so closing the calendar
                        // undoes the highlight set on tap.
                        setSelected(prevSelectedState);
                    }
                });
    }

    public Set<String> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(Set<String> selectedValues) {
        this.selectedValues = selectedValues;
    }

    @Override
    public void refreshSelectionState() {
        super.refreshSelectionState();
        // Reapplies the label cached by setLabelToUseWith after the base class refreshes the
        // selection state.
        tv.setText(label);
    }

    @Override
    public void setFilter(EventFilter filter) {
        super.setFilter(filter);
        // first holds every date the picker may offer, and second holds the dates shown as already
        // chosen.
        Pair<Set<Date>, List<Date>> dateRange = CalendarPickerHelper.buildSetOfDates(filter.getOptions());
        Set<Date> allValidDates = dateRange.first;
        List<Date> preSelectedDates = dateRange.second;
        calendarPicker.setDates(allValidDates, preSelectedDates);
        setLabelToUseWith(preSelectedDates);
        calendarLabelFormatter = CalendarLabelFormatter.createWithDefaultLabel(filter.getLabel());
    }

    public void showCalendar() {
        calendarPicker.show();
    }

    public void setSelectedOnClick() {
        // Must be called before showCalendar so the dismiss listener restores the state from
        // before this tap.
        prevSelectedState = isSelected();
        setSelected(true);
    }

    public void setLabelToUseWith(List<Date> selectedDates) {
        // With no filter, only the cached label is cleared; the TextView keeps its current text.
        if (filter == null) {
            label = "";
        }
        else {
            if (filter.isSelected()) {
                // Dates are formatted only when the filter is selected; an unselected filter shows
                // its own label instead.
                label = calendarLabelFormatter.createLabelFrom(selectedDates);
            }
            else {
                label = filter.getLabel();
            }
            tv.setText(label);
        }
    }
}
