/*
 * Sums up feedback on an event group: a resource URI, a comment count from comment_count and a
 * rating held as a double, each returned by a getter.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EventGroupFeedback extends ProtoObject {
    @SerializedName("resource_uri")
    @Expose
    private String resourceUri;
    @SerializedName("comment_count")
    @Expose
    private int commentCount;
    @Expose
    private double rating;

    public String getResourceUri() {
        return resourceUri;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public double getRating() {
        return rating;
    }


}
