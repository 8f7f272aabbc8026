/*
 * Holds one item of a bulk reply: a numeric code, its content and any error content. The last two
 * are plain Objects, so their shape is whatever the JSON parser builds.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BulkReplyItem extends ProtoObject {

    @Expose
    private int code;
    @Expose
    private Object content;
    @SerializedName("error_content")
    @Expose
    private Object errorContent;

    /**
     * 
     * @return
     *     The code
     */
    public int getCode() {
        return code;
    }

    /**
     * 
     * @return
     *     The content
     */
    public Object getContent() {
        return content;
    }

}
