package com.galvaria.ui.model.mapper;

/**
 * Exposes the way things should be shown to the user.
 */
public interface UiFormatter {
    /**
     * Formats an amount in the given currency code; the flag forces decimals even on whole
     * amounts.
     */
    String formatCurrency(double value, String currencyCode, boolean alwaysDisplayFractionDigits);
    /**
     * Same as above with decimals shown only when the value is not whole.
     */
    String formatCurrency(double value, String currencyCode);
}
