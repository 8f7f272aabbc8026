package com.galvaria.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.threeten.bp.DateTimeUtils;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;

public class DateUtil {

    private DateUtil() {
        throw new AssertionError("Don't instantiate this");
    }


    public static Date asDate(LocalDate localDate) {
        // Uses the device zone, so the result is local midnight; asLocalDate reverses it only
        // under the same default zone.
        return DateTimeUtils.toDate(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate asLocalDate(Date date) {
        // A Date near midnight can map to a different day when the default zone differs from where
        // it was created.
        return DateTimeUtils.toInstant(date).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Get sorted date collection as set of strings of date
     * @param selectedDates - list of date
     * @return sorted set of dates formatted as yyyy-MM-dd
     */
    public static TreeSet<String> getSelectedDatesAsSetOfStrings(List<Date> selectedDates){
        // TreeSet drops duplicates, so two Dates on the same day yield one string; yyyy-MM-dd
        // sorts lexically in date order.
        TreeSet<String> stringDates = new TreeSet<>();
        // Locale.US keeps digits ASCII whatever the device locale is.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for(Date d : selectedDates) {
            stringDates.add(dateFormat.format(d));
        }
        return stringDates;
    }
}
