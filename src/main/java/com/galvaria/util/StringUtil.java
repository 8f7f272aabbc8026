/*
 * Turns dates and times into display strings: day labels relative to a given today, day-plus-date
 * labels, clock times that follow the device's 12/24-hour setting, and medium dates from a
 * string-resource pattern. Time formatters are built on each call from the context, while the
 * day-month formatter is shared.
 */
package com.galvaria.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import com.galvaria.R;

import java.util.Locale;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

public final class StringUtil {

    private static final DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd MMM");
    private static final String TODAY = "Today";
    private static final String TOMORROW = "Tomorrow";

    private StringUtil() {
        throw new AssertionError("Don't instantiate this");
    }

    public static boolean isNullOrEmpty(String value) {
        return (value == null || value.isEmpty());
    }

    /**
     * Only the same day and the next day get words; any other date, past ones included, becomes a
     * short English weekday name such as Sat.
     */
    public static String formatDayString(LocalDate date, LocalDate today) {
        return date.equals(today)
                ? TODAY
                : date.equals(today.plusDays(1))
                ? TOMORROW
                : date.getDayOfWeek().getDisplayName(TextStyle.SHORT_STANDALONE, Locale.ENGLISH);
    }

    public static String shortFormatDayString(LocalDate date, LocalDate today) {
        // The formatter has no explicit locale, so the abbreviated month uses the default locale,
        // for example Tomorrow 05 Mar.
        return formatDayString(date, today) + " " + dateFormatter.format(date);
    }

    public static String formatTimeString(@NonNull Context context,
                                          @NonNull ZonedDateTime time) {
        return time.format(buildTimeFormatter(context));
    }

    public static String formatTimeString(@NonNull Context context,
                                          @NonNull LocalTime time) {
        return time.format(buildTimeFormatter(context));
    }

    @NonNull
    public static DateTimeFormatter buildTimeFormatter(@NonNull Context context) {
        // In the 12-hour pattern, hh gives 01 to 12 followed by an AM/PM marker.
        return DateFormat.is24HourFormat(context)
                ? DateTimeFormatter.ofPattern("HH:mm")
                : DateTimeFormatter.ofPattern("hh:mm a");
    }

    public static String formatMediumDate(Context context, ZonedDateTime dateTime) {
        return dateTime.format(DateTimeFormatter.ofPattern(context.getString(R.string.date_medium_pattern)));
    }
}
