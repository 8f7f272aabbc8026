/*
 * An immutable rectangle, given as a float origin plus width and height, that is set once at
 * construction and read back only through the four getters.
 */
package com.galvaria.ui.model;

/**
 * The stage rectangle of a seat map, in seat map coordinates.
 */
public class Stage {

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Stage(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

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
