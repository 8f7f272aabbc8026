/*
 * Describes an event type: a title, a category slug from category_slug and a background color
 * string from background_color. It offers only getters, so values stay as read from JSON, and no
 * color parsing happens here.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventType extends ProtoObject {
    @Expose
    private String title;
    @SerializedName("category_slug")
    @Expose
    private String categorySlug;
    @SerializedName("background_color")
    @Expose
    private String backgroundColor;

    /**
     * 
     * @return
     *     The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 
     * @return
     *     The categorySlug
     */
    public String getCategorySlug() {
        return categorySlug;
    }

    /**
     * 
     * @return
     *     The backgroundColor
     */
    public String getBackgroundColor() {
        return backgroundColor;
    }

}
