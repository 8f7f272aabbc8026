/*
 * Holds a seat map's resource URI and URL, read from the resource_uri and url JSON keys.
 */
package com.galvaria.proto;

import com.google.gson.annotations.SerializedName;

public class ApiSeatMap {
    @SerializedName("resource_uri")
    private String resourceUri;
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public String getResourceUri() {
        return resourceUri;
    }
}
