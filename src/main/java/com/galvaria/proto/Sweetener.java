/*
 * Read-only JSON data: a text, its colour, an image string and whether that image needs rounding.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Sweetener extends ProtoObject {
    @Expose
    private String text;
    @Expose
    @SerializedName("text_color")
    private String textColor;
    @Expose
    private String image;
    /**
     * Reads false when the key is missing, the same as an explicit false.
     */
    @SerializedName("image_needs_rounding")
    @Expose
    private boolean imageNeedsRounding;

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getImage() {
        return image;
    }

    public boolean isImageNeedsRounding() {
        return imageNeedsRounding;
    }
}
