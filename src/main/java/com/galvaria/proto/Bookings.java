/*
 * Wraps a list of bookings read from the JSON objects key; the list starts empty rather than null.
 */
package com.galvaria.proto;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class Bookings extends ProtoObject {

    @Expose
    private List<Booking> objects = new ArrayList<Booking>();

    /**
     * 
     * @return
     *     The objects
     */
    public List<Booking> getObjects() {
        return objects;
    }

}
