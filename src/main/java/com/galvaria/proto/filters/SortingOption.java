/*
 * One sort choice read from JSON, with a label, a value, whether it is selected and whether it
 * needs the user's location. The fields are package-private, so other classes in the filters
 * package can read or set them directly.
 */
package com.galvaria.proto.filters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.galvaria.proto.ProtoObject;

public class SortingOption extends ProtoObject {

    @Expose
    String id;

    @Expose
    String label;

    @Expose
    String value;

    @Expose
    boolean selected;

    /**
     * Booleans missing from the JSON read as false.
     */
    @Expose
    @SerializedName("requires_location")
    boolean requiresLocation;

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean requiresLocation() {
        return requiresLocation;
    }
}
