/*
 * Wraps the objects array of a feed response in a list that starts empty and has no setter.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class ProtoFeedList extends ProtoObject {

    @Expose
    private List<ProtoFeed> objects = new ArrayList<ProtoFeed>();

    public List<ProtoFeed> getObjects() {
        return objects;
    }

}
