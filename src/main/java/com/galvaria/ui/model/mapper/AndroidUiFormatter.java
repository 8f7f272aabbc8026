/*
 * Formats amounts as currency in the default locale, dropping the fraction for whole amounts
 * unless the caller asks to keep it.
 */
package com.galvaria.ui.model.mapper;

import java.text.NumberFormat;
import java.util.Currency;

public class AndroidUiFormatter implements UiFormatter {
    @Override
    public String formatCurrency(double value, String currencyCode, boolean alwaysDisplayFractionDigits) {

        NumberFormat numFormat = NumberFormat.getCurrencyInstance();
        numFormat.setCurrency(Currency.getInstance(currencyCode));

        // Example: 12.0 is whole, so with the flag off no decimals are forced; 12.5 is not whole
        // and gets two, as in 12.50.
        boolean isWholeNumber = value == Math.round(value);

        numFormat.setMinimumFractionDigits(isWholeNumber ? (alwaysDisplayFractionDigits ? 2 : 0) : 2);

        return numFormat.format(value);
    }

    @Override
    public String formatCurrency(double value, String currencyCode) {
        return formatCurrency(value, currencyCode, false);
    }
}
