/*
 * Immutable group of sellable items with a render string, a name and an optional description,
 * built by the constructor or by Gson through the @SerializedName keys. It does not extend
 * ProtoObject and no field carries @Expose, so a Gson that requires @Expose would skip every
 * field.
 */
package com.galvaria.proto;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SellableItemGroup {

    @SerializedName("render")
    private String render;
    @SerializedName("name")
    private String name;
    @SerializedName("sellable_items")
    private List<SellableItem> sellableItems;
    @SerializedName("description")
    @Nullable
    private String description;

    public SellableItemGroup(String render, String name, List<SellableItem> sellableItems, @Nullable String description) {
        this.render = render;
        this.name = name;
        this.sellableItems = sellableItems;
        this.description = description;
    }

    public String getRender() {
        return render;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored list without copying, so a caller's changes show in this group.
     */
    public List<SellableItem> getSellableItems() {
        return sellableItems;
    }

    @Nullable
    public String getDescription() {
        return description;
    }
}
