/*
 * Tag read from JSON with a resource URI, a name and a like URI; only the like URI can change
 * after parsing.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tag extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;
    @Expose
    private String name;
    @Expose
    @SerializedName("like_uri")
    private String likeUri;

    public String getResourceUri() {
        return resourceUri;
    }

    public String getName() {
        return name;
    }

    public String getLikeUri() {
        return likeUri;
    }

    /**
     * Replaces the like URI; the resource URI and name keep their parsed values.
     */
    public void setLikeUri(String likeUri) {
        this.likeUri = likeUri;
    }
}
