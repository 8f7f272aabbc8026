/*
 * Holds a sort control read from the protocol: a key, a display label and the SortingOption
 * entries to choose from.
 */
package com.galvaria.proto.filters;

import com.google.gson.annotations.Expose;
import com.galvaria.proto.ProtoObject;

import java.util.List;

public class Sorting extends ProtoObject {

    @Expose
    String key;

    @Expose
    String label;

    @Expose
    List<SortingOption> options;

    public List<SortingOption> getOptions() {
        return options;
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }
}
