/*
 * Read-only link data from JSON: a collection string, an icon, a label, an image and a gradient,
 * each null when absent.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

public class UsecaseLink extends ProtoObject {

    @Expose
    private String collection;
    @Expose
    private String icon;
    @Expose
    private String label;
    @Expose
    private String image;
    @Expose
    private String gradient;

    public String getCollection() {
        return collection;
    }

    public String getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }

    public String getImage() {
        return image;
    }

    public String getGradient() {
        return gradient;
    }
}
