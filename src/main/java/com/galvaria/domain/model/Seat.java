package com.galvaria.domain.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;

/**
 * Specifies id of a seat in the venue. This object is immutable.
 * Equality of two Seat objects is based on uniqueness of their 'id' properties.
 *
 * <p>To define a new object create a {@link Seat.Builder} instance.
 */
public class Seat implements Serializable {

    /**
     * Used by the builder, so seats are not view-restricted unless set otherwise.
     */
    public static final boolean DEFAULT_VIEW_NOT_RESTRICTED = false;

    @NonNull
    private final String id;

    @Nullable
    private final String label;

    private final boolean viewRestricted;

    /**
     * Fields are copied once from the builder, so changing the builder later does not affect a
     * built Seat.
     */
    private Seat(Builder builder) {
        this.id = builder.id;
        this.label = builder.label;
        this.viewRestricted = builder.viewRestricted;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @Nullable
    public String getLabel() {
        return label;
    }

    public boolean isViewRestricted() {
        return viewRestricted;
    }

    /**
     * Two seats are equal when IDs are equal
     * @param o other seat
     * @return true when other object is seat with the same id, false otherwise
     */
    @Override
    public boolean equals(Object o) {
        // Only the id is compared. Two seats with the same id but different label or restriction
        // are equal, which is what set lookups in CollectionsUtil rely on.
        final boolean result;
        if (this == o) result = true;
        else if (o != null && getClass() == o.getClass()) {
            final Seat seat = (Seat) o;
            result = id.equals(seat.id);
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Must stay consistent with equals, since both use only the id.
        return id.hashCode();
    }

    @Override
    public String toString() {
        return "Seat " + id;
    }

    /**
     * Use this class to specify parameters of a Seat object that you are defining.
     * This pattern is also known as Fluent Builder.
     */
    public static class Builder {

        // required parameters
        @NonNull
        private final String id;

        // optional parameters
        @Nullable
        private String label;
        /**
         * Label stays null unless set, which is why getLabel is nullable.
         */
        private boolean viewRestricted = DEFAULT_VIEW_NOT_RESTRICTED;

        public Builder(@NonNull final String id) {
            this.id = id;
        }

        public static Builder withId(@NonNull final String id) {
            return new Builder(id);
        }

        public Seat build() {
            return new Seat(this);
        }

        public Builder label(@NonNull final String label) {
            this.label = label;
            return this;
        }

        public Builder viewRestricted(boolean viewRestricted) {
            this.viewRestricted = viewRestricted;
            return this;
        }
    }

}
