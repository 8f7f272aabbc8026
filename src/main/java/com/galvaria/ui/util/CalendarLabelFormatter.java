/*
 * Turns a list of picked dates into a short US-English label. A lone date prints as month and day.
 * Several dates that form an unbroken run of days print as a start-to-end range. Any other group
 * of several dates gets a fixed plural word, and a null or empty list gets the default label.
 * Multi-date input is converted to LocalDate and sorted before the run check and the range
 * formatting, so input order does not matter.
 */
package com.galvaria.ui.util;

import com.galvaria.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * A wrapper to format a calendar selection into a label that makes sense to humans!
 */
public class CalendarLabelFormatter {
    /**
     * Public so callers can build or split range labels with the same separator.
     */
    public static final String SEPARATOR = " - ";
    private static final String singleDateFormat = "MMM d";
    private static final String defaultLabelPlural = "Dates";

    /**
     * Returned for a null or empty list; the constructor sets it to "Date" unless
     * createWithDefaultLabel replaces it.
     */
    private String defaultLabel;

    /**
     * Both formatters use the same month-and-day pattern: this one serves the single
     * java.util.Date case and the other serves LocalDate ranges.
     */
    private SimpleDateFormat singleDateFormatter;
    private DateTimeFormatter singleLocalDateFormatter;

    private CalendarLabelFormatter() {
        defaultLabel = "Date";
        singleDateFormatter = new SimpleDateFormat(singleDateFormat, Locale.US);
        singleLocalDateFormatter = DateTimeFormatter.ofPattern(singleDateFormat, Locale.US);
    }

    public static CalendarLabelFormatter create() {
        return new CalendarLabelFormatter();
    }

    /**
     * Builds the normal formatters first, then swaps only the empty-selection label.
     */
    public static CalendarLabelFormatter createWithDefaultLabel(final String label) {
        CalendarLabelFormatter instance = new CalendarLabelFormatter();
        instance.defaultLabel = label;
        return instance;
    }

    public String createLabelFrom(List<Date> selectedDates) {
        String formattedLabel;

        if (selectedDates != null && !selectedDates.isEmpty()) {
            if (selectedDates.size() == 1) {
                formattedLabel = singleDateFormat(selectedDates.get(0));
            }
            else {
                List<LocalDate> sortedDateList =
                        createSortedLocalDateListFrom(selectedDates);

                // A repeated day breaks contiguity, because a date is never the day after itself,
                // so such a list falls back to the plural word.
                formattedLabel = isContiguousRange(sortedDateList) ?
                        rangeDateFormat(sortedDateList) : defaultLabelPlural;
            }
        }
        else {
            formattedLabel = defaultLabel;
        }

        return formattedLabel;
    }

    private String rangeDateFormat(List<LocalDate> sortedDateList) {
        LocalDate firstDate = sortedDateList.get(0);
        LocalDate lastDate = sortedDateList.get(sortedDateList.size() - 1);

        // Only the month fields are compared. If the first day is 3 and the last day is 5 in the
        // same month, the label is the month abbreviation and 3, the separator, then just 5.
        // Across months, both ends print in full.
        return firstDate.getMonth().equals(lastDate.getMonth()) ?
                firstDate.format(singleLocalDateFormatter) + SEPARATOR + lastDate.getDayOfMonth() :
                firstDate.format(singleLocalDateFormatter) + SEPARATOR + lastDate.format(singleLocalDateFormatter);
    }

    private List<LocalDate> createSortedLocalDateListFrom(List<Date> selectedDates) {
        List<LocalDate> newList = new ArrayList<>();

        for (Date date : selectedDates) {
            newList.add(DateUtil.asLocalDate(date));
        }

        Collections.sort(newList);

        return newList;
    }

    /**
     * Needs at least one element and a sorted list. Returns false at the first neighbouring pair
     * whose gap is not exactly one day, and true only if every gap is one day.
     */
    private boolean isContiguousRange(List<LocalDate> selectedDates) {
        boolean isContiguous = false;

        LocalDate prevDate = selectedDates.get(0);

        for (int i = 1; i < selectedDates.size(); i++) {
            LocalDate currentDate = selectedDates.get(i);
            if (!prevDate.plusDays(1).equals(currentDate)) return isContiguous;
            prevDate = currentDate;
        }
        isContiguous = true;

        return isContiguous;
    }

    private String singleDateFormat(final Date date) {
        return singleDateFormatter.format(date);
    }
}
