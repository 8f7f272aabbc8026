/*
 * Describes a link to a collection as read from JSON: its label, icon, background color and text
 * color, and the collection it points to. Only getters exist, and @SerializedName maps text_color.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CollectionLink extends ProtoObject {
    @Expose
    private String color;
    @SerializedName("text_color")
    @Expose
    private String textColor;
    @Expose
    private String label;
    @Expose
    private String collection;
    @Expose
    private String icon;

    /**
     * 
     * @return
     *     The color
     */
    public String getColor() {
        return color;
    }

    /**
     * 
     * @return
     *     The textColor
     */
    public String getTextColor() {
        return textColor;
    }

    /**
     * 
     * @return
     *     The label
     */
    public String getLabel() {
        return label;
    }

    /**
     * 
     * @return
     *     The collection
     */
    public String getCollection() {
        return collection;
    }

    /**
     * 
     * @return
     *     The icon
     */
    public String getIcon() {
        return icon;
    }

}
