/*
 * Read-only JSON holder for an image: a URL, an alternative media URL and a gradient colour
 * string, each left null when the response omits its key.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image extends ProtoObject {
    @Expose
    private String url;
    @Expose
    @SerializedName("alt_media_url")
    private String altMediaUrl;
    @Expose
    @SerializedName("gradient_color")
    private String gradientColor;

    public String getUrl() {
        return url;
    }

    public String getAltMediaUrl() {
        return altMediaUrl;
    }

    public String getGradientColor() {
        return gradientColor;
    }
}
