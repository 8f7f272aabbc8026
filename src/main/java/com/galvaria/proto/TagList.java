/*
 * Wraps the objects array of a tag response in a list that starts empty.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class TagList extends ProtoObject {

    @Expose
    private List<Tag> objects = new ArrayList<Tag>();

    public List<Tag> getObjects() {
        return objects;
    }
}
