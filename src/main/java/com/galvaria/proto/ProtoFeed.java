/*
 * Fields are read from JSON and exposed only through getters.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A simple feed item.
 */
public class ProtoFeed extends ProtoObject {
    @Expose
    private String text;
    @Expose
    private String type;
    /**
     * Reads as 0 when the JSON omits time; a number beyond int range makes Gson fail to parse.
     */
    @Expose
    private int time;
    @Expose
    @SerializedName("app_url")
    private String appUrl;

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public int getTime() {
        return time;
    }
}
