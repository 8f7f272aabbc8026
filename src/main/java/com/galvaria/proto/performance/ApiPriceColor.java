/*
 * Maps one legend entry from JSON "color" and "price". Either may be absent, so callers must
 * handle null from both getters; price is a boxed Double so that it can be null.
 */
package com.galvaria.proto.performance;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApiPriceColor implements Serializable {

    @SerializedName("color")
    @Nullable
    private String color;

    @SerializedName("price")
    @Nullable
    private Double price;

    @Nullable
    public String getColor() {
        return color;
    }

    @Nullable public Double getPrice() {
        return price;
    }
}
