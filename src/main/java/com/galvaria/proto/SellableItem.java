/*
 * Item read from JSON with an int id, a name and an optional description; unlike ProtoObject
 * subclasses it is not Serializable.
 */
package com.galvaria.proto;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

/**
 * Like SellableItemGroup, not a ProtoObject; fields map by name.
 */
public class SellableItem {

    /**
     * A missing id key leaves the default 0.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    @Nullable
    private String description;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
