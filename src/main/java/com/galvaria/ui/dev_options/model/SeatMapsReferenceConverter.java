/*
 * Converts a map of seat-map URLs keyed by resource id into a new list of UiSeatMapReference
 * pairs, one pair per map entry.
 */
package com.galvaria.ui.dev_options.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SeatMapsReferenceConverter {

    public SeatMapsReferenceConverter() {

    }

    @NonNull
    public List<UiSeatMapReference> domainToUiSeatMapReferences(
            @NonNull TreeMap<String, String> seatMapUrlByResourceId
    ) {
        List<UiSeatMapReference> uiSeatMapReferences = new ArrayList<>();

        // A TreeMap iterates in ascending key order, so the list comes out sorted by resource id:
        // keys "b" then "a" still yield the "a" pair first. An empty map returns an empty list.
        for(Map.Entry<String, String> seatMapReference : seatMapUrlByResourceId.entrySet()) {
            String resourceUri = seatMapReference.getKey();
            String url = seatMapReference.getValue();

            uiSeatMapReferences.add(new UiSeatMapReference(resourceUri, url));
        }

        return uiSeatMapReferences;
    }

}
