/*
 * Immutable seat with an id and a centre point, whose hashing and comparison rest on the id alone.
 */
package com.galvaria.ui.model;

import android.support.annotation.NonNull;

/**
 * Corresponds to a single seat in the seat map. Seats are equal when their ids are equal.
 */
public class UiSeat {

    @NonNull
    private final String seatId;
    private final float centerX;
    private final float centerY;

    public UiSeat(@NonNull String seatId, float centerX, float centerY) {

        this.seatId = seatId;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @NonNull
    public String getSeatId() {
        return seatId;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UiSeat uiSeat = (UiSeat) o;

        // Centre coordinates play no part: two seats with the same id at different points are
        // equal, and the getClass check keeps a subclass instance from equalling a plain UiSeat.
        return seatId.equals(uiSeat.seatId);
    }

    @Override
    public int hashCode() {
        return seatId.hashCode();
    }

    @Override
    public String toString() {
        return "UiSeat " + seatId;
    }
}
