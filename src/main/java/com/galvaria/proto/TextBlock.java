/*
 * Read-only text block from JSON with colour, headline, body text, kind and image.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TextBlock extends ProtoObject {
    @Expose
    private String color;
    @Expose
    private String headline;
    @Expose
    @SerializedName("body_text")
    private String bodyText;
    @Expose
    private String kind;
    /**
     * Package-private field under the JSON key image; the getter hands back whatever string that
     * key carries.
     */
    @Expose
    @SerializedName("image")
    String imageUrl;

    public String getKind() {
        return kind;
    }

    public String getColor() {
        return color;
    }

    public String getHeadline() {
        return headline;
    }

    public String getBodyText() {
        return bodyText;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
