/*
 * Enum constants, each returning a fixed 12-hour or 24-hour clock format pattern.
 */
package com.galvaria.util;

public enum TimeFormatUtil implements PatternProvider {
    HOUR_12 {
        public String getLocalizedPatternForTime() {
            return "hh:mm a";
        }
    },
    HOUR_24 {
        public String getLocalizedPatternForTime() {
            return "HH:mm";
        }
    };
}
