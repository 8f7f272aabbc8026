/*
 * Carries an availability payload. The JSON "objects" array becomes ApiSection entries, and an
 * optional "colors_legend" array becomes ApiPriceColor entries that pair colors with prices.
 */
package com.galvaria.proto.performance;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ApiAvailabilityResponse implements Serializable {

    @SerializedName("objects")
    private List<ApiSection> apiSections;

    public List<ApiSection> getApiSections() {
        return apiSections;
    }

    /**
     * Null when the payload has no legend. The constructor sets only the sections, so an instance
     * built with it returns null here.
     */
    @Nullable
    public List<ApiPriceColor> getApiColorLegend() {
        return apiColorLegend;
    }

    @SerializedName("colors_legend")
    @Nullable
    List<ApiPriceColor> apiColorLegend;

    public ApiAvailabilityResponse(List<ApiSection> apiSections) {

        this.apiSections = apiSections;
    }
}
