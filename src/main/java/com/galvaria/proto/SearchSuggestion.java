package com.galvaria.proto;

import com.google.gson.annotations.Expose;

/**
 * A search suggestion: the label shown, the value searched for and an icon URL.
 */
public class SearchSuggestion extends ProtoObject {

    @Expose
    private String label;
    /**
     * The value searched for, which may differ from the shown label.
     */
    @Expose
    private String value;
    /**
     * URL of the icon, not image data.
     */
    @Expose
    private String icon;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public String getIcon() {
        return icon;
    }
}
