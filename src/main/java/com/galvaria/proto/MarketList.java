/*
 * Wraps the objects array of a market list response.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of markets
 */
public class MarketList extends ProtoObject {
    /**
     * Starts empty so an omitted key yields an empty list; setObjects can replace it, including
     * with null.
     */
    @Expose
    private List<Market> objects = new ArrayList<Market>();

    public List<Market> getObjects() {
        return objects;
    }

    public void setObjects(List<Market> objects) {
        this.objects = objects;
    }
}
