/*
 * Holds three page URIs, each a plain string read from the JSON keys faq, privacy and terms, and
 * null when its key is absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

/**
 * The URIs of important information pages, eg. FAQ
 */
public class Pages extends ProtoObject {
    @Expose
    private String faq;
    @Expose
    private String privacy;
    @Expose
    private String terms;

    public String getFaq() {
        return faq;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }
}
