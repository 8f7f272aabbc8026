/*
 * Holds one text string read from JSON, null when absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

public class StickyTitle extends ProtoObject {
    @Expose
    private String text;

    public String getText() {
        return text;
    }
}
