/*
 * Carries a partial change to one booking, keyed by its resource URI, with an optional archive
 * flag. Gson maps the fields to the JSON keys resource_uri and archive. Instances come only from
 * Builder, because the constructor is private.
 */
package com.galvaria.proto;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ApiBookingUpdate {
    @SerializedName("resource_uri")
    @NonNull
    private String bookingResourceId;

    @SerializedName("archive")
    @Nullable
    private Boolean archive;

    public static class Builder {
        @NonNull
        private final String bookingResourceId;

        /**
         * Stays null until archive() is called, so "not set" is kept apart from an explicit false.
         */
        @Nullable
        private Boolean archive = null;

        public Builder(@NonNull String bookingResourceId) {
            this.bookingResourceId = bookingResourceId;
        }

        public static Builder withResourceId(String bookingResourceId) {
            return new Builder(bookingResourceId);
        }

        public Builder archive(boolean archive) {
            this.archive = archive;
            return this;
        }

        public ApiBookingUpdate build() {
            return new ApiBookingUpdate(this);
        }
    }

    private ApiBookingUpdate(Builder builder) {
        bookingResourceId = builder.bookingResourceId;
        archive = builder.archive;
    }
}
