/*
 * Holds date strings from filter_date; the list is null when that key is absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterValues {
    @SerializedName("filter_date")
    @Expose
    private List<String> filterDates;

    public List<String> getFilterDates() {
        return filterDates;
    }
}
