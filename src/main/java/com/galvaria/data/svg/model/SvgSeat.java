/*
 * Maps one SVG circle to a seat: its id, centre coordinates and radius, with the numeric
 * attributes parsed as floats by Simple XML. All four attributes are required, so a circle missing
 * any of them fails the read; other attributes are ignored.
 */
package com.galvaria.data.svg.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * From the SVG: <circle id="n30r2.k.030" cx="1144.8" cy="4114.7" r="15.8"/>
 */
@Root(name = "circle", strict = false)
public class SvgSeat {

    @Attribute(name = "id")
    private String id;
    @Attribute(name = "cx")
    private float centerX;
    @Attribute(name = "cy")
    private float centerY;
    @Attribute(name = "r")
    private float radius;

    public String getId() {
        return id;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }
}
