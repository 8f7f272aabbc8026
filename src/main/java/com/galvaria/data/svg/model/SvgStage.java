/*
 * Simple XML binding for one SVG rect, giving its position and size as floats; strict = false
 * makes the parser skip any other attributes and child elements instead of failing.
 */
package com.galvaria.data.svg.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * From the SVG: <rect x="2880" y="120" width="3000" height="400"/>
 */
@Root(name = "rect", strict = false)
public class SvgStage {

    @Attribute(name = "x")
    private float x;
    @Attribute(name = "y")
    private float y;
    @Attribute(name = "width")
    private float width;
    @Attribute(name = "height")
    private float height;

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
