/*
 * Immutable Serializable pair of a resource URI and its seat-map URL, both declared non-null and
 * read back through two getters. Because it is Serializable, it can be stored in a Bundle or
 * Intent as a Serializable extra.
 */
package com.galvaria.ui.dev_options.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class UiSeatMapReference implements Serializable {

    @NonNull
    private final String resourceUri;
    @NonNull
    private final String url;

    public UiSeatMapReference(
            @NonNull String resourceUri,
            @NonNull String url
    ) {
        this.resourceUri = resourceUri;
        this.url = url;
    }

    @NonNull
    public String getResourceUri() {
        return resourceUri;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

}
