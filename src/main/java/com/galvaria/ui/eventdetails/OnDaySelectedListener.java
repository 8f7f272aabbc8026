/*
 * Callback that receives the index of the newly selected day.
 */
package com.galvaria.ui.eventdetails;

interface OnDaySelectedListener {
    void onDaySelectionChanged(int selectedPosition);
}
