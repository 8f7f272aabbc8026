/*
 * Contract for supplying a time format pattern, implemented by TimeFormatUtil.
 */
package com.galvaria.util;

interface PatternProvider {
    String getLocalizedPatternForTime();
}
