package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the bulk endpoints: {"items": [...]}.
 */
public class BulkPost extends ProtoObject {

    /**
     * Starts empty, so a post with nothing added sends an empty items array.
     */
    @Expose
    private List<Object> items = new ArrayList<>();

    public List<Object> getItems() {
        return items;
    }
}
