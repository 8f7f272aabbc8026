/*
 * One page of Performance results. The objects list holds this page's entries, and nextPage holds
 * the JSON "next_page" value.
 */
package com.galvaria.proto.performance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PerformanceList {

    @Expose
    @SerializedName("next_page")
    private String nextPage;
    @Expose
    private List<Performance> objects;

    public PerformanceList(String nextPage, List<Performance> objects) {
        this.nextPage = nextPage;
        this.objects = objects;
    }

    public String getNextPage() {
        return nextPage;
    }

    public List<Performance> getObjects() {
        return objects;
    }
}
