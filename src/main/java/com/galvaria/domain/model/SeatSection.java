package com.galvaria.domain.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * The venue is divided into sections which typically are more global parts of the entire venue (eg "Parterre", "Floor", "Second Tier", "Amphitheater", etc.)
 *
 * <p>To define a new object create a {@link SeatSection.Builder} instance.
 */
public class SeatSection implements Serializable {

    @NonNull
    private final String name;

    /**
     * Copies only the name, and nothing can change a section after it is built.
     */
    private SeatSection(final Builder builder) {
        this.name = builder.name;
    }

    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Use this class to specify parameters of a SeatSection object that you are defining.
     * This pattern is also known as Fluent Builder.
     */
    public static class Builder {

        // required parameters
        @NonNull
        private final String name;

        /**
         * The name is required, and the constructor has the only chance to set it.
         */
        public Builder(@NonNull final String name) {
            this.name = name;
        }

        /**
         * Same as the constructor, for fluent use.
         */
        public static Builder with(@NonNull final String name) {
            return new Builder(name);
        }

        /**
         * Every call returns a new instance with the same name.
         */
        public SeatSection build() {
            return new SeatSection(this);
        }
    }
}
