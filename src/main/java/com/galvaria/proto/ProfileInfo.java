/*
 * Read-only JSON result pairing a Profile with two strings, following and state, each null when
 * absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

public class ProfileInfo extends ProtoObject {

    @Expose
    private Profile profile;

    @Expose
    private String following;

    @Expose
    private String state;

    public String getState() {
        return state;
    }

    public String getFollowing() {
        return following;
    }

    public Profile getProfile() {
        return profile;
    }
}
