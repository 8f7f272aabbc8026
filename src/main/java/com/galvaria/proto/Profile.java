/*
 * Public user profile read from JSON; only the name has a setter, so it is the one field callers
 * can change after parsing.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Public profile of a user: name and image URL.
 */
public class Profile extends ProtoObject {

    @Expose
    @SerializedName("resource_uri")
    private String resourceUri;
    @Expose
    private String name;
    @Expose
    private String image;

    public String getResourceUri() {
        return resourceUri;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }
}
