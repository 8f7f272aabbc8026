/*
 * Request body for following profiles, built through setters and written out as JSON by Gson; it
 * only collects values and offers no getters. Every field carries @Expose, so it is kept even by a
 * Gson that skips unannotated fields.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FollowProfilePost extends ProtoObject {

    /**
     * Starts as an empty list, so an unset contacts field serializes as an empty array; passing
     * null to setContacts makes Gson leave the key out by default.
     */
    @Expose
    private List<FollowContact> contacts = new ArrayList<>();
    @Expose
    private boolean facebook;
    @Expose
    private boolean autofollow;
    @Expose
    @SerializedName("include_following")
    private boolean includeFollowing;
    @Expose
    @SerializedName("facebook_token")
    private String facebookToken;

    public void setContacts(List<FollowContact> contacts) {
        this.contacts = contacts;
    }

    public void setFacebook(boolean facebook) {
        this.facebook = facebook;
    }

    public void setAutofollow(boolean autofollow) {
        this.autofollow = autofollow;
    }

    public void setIncludeFollowing(boolean includeFollowing) {
        this.includeFollowing = includeFollowing;
    }

    public void setFacebookToken(String facebookToken) {
        this.facebookToken = facebookToken;
    }
}
