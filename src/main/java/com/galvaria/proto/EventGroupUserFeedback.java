/*
 * Holds one user's feedback: a rating as a double, a comment, the author's profile and a date held
 * as an int, each returned by a getter.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

public class EventGroupUserFeedback extends ProtoObject {
    @Expose
    private double rating;
    @Expose
    private String comment;
    @Expose
    private Profile profile;
    @Expose
    private int date;

    public double getRating() {
        return rating;
    }

    public Profile getProfile() {
        return profile;
    }

    public int getDate() {
        return date;
    }

    public String getComment() {
        return comment;
    }
}
