/*
 * Wraps the list of single user feedback entries read from the objects key; the list starts empty
 * rather than null.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class EventGroupFeedbackList extends ProtoObject {
    @Expose
    private List<EventGroupUserFeedback> objects = new ArrayList<EventGroupUserFeedback>();

    /**
     * 
     * @return
     *     The objects
     */
    public List<EventGroupUserFeedback> getObjects() {
        return objects;
    }

}
