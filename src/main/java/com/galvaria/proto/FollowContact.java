package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One address-book contact sent to profiles_to_follow; phone numbers go in emails too.
 */
public class FollowContact extends ProtoObject {

    /**
     * Phone numbers are put in this same list, so entries need not be email addresses.
     */
    @Expose
    private List<String> emails;

    public void setEmails(List<String> emails) {
        this.emails = emails;
    }
}
