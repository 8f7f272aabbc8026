/*
 * Picks a clock-time pattern string from the device's 12- or 24-hour setting by delegating to the
 * matching TimeFormatUtil constant; the class cannot be instantiated.
 */
package com.galvaria.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.format.DateFormat;

public final class AndroidDateUtil {

    private AndroidDateUtil() {
        throw new AssertionError("Utility class, do not instantiate me!");
    }

    public static String getLocalizedPatternForTime(@NonNull Context context) {
        return DateFormat.is24HourFormat(context) ? TimeFormatUtil.HOUR_24.getLocalizedPatternForTime() : TimeFormatUtil.HOUR_12.getLocalizedPatternForTime();
    }
}
