/*
 * An immutable label for the seat map: a float position and a text, fixed at construction. Two
 * labels are equal when x, y and text all match, and hashCode combines the same three fields.
 */
package com.galvaria.ui.model;

import com.galvaria.util.ObjectsCompat;

/**
 * A text drawn on the seat map at the given position. Labels with the same position and text are
 * equal.
 */
public class SeatMapLabel {

    private final float x;
    private final float y;
    private final String text;

    public SeatMapLabel(float x, float y, String text) {
        this.x = x;
        this.y = y;
        this.text = text;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SeatMapLabel that = (SeatMapLabel) o;

        // Float.compare rather than ==, so NaN equals NaN and 0.0f differs from -0.0f, which
        // agrees with the bit-based hash.
        return Float.compare(that.x, x) == 0 && Float.compare(that.y, y) == 0 && ObjectsCompat.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        // Uses floatToIntBits to match Float.compare in equals; a null text hashes as 0.
        int result = Float.floatToIntBits(x);
        result = 31 * result + Float.floatToIntBits(y);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }
}
