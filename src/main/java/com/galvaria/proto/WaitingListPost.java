/*
 * Request body holding one event group string, set through setEventGroup and serialized by Gson
 * under the key event_group.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WaitingListPost extends ProtoObject {
    @Expose
    @SerializedName("event_group")
    private String eventGroup;

    public void setEventGroup(String eventGroup) {
        this.eventGroup = eventGroup;
    }
}
