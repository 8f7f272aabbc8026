/*
 * Wraps the rules for a seat block. The only rule is allowSingle, read from JSON "allow_single".
 */
package com.galvaria.proto.performance;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class SeatBlockRules implements Serializable {
    @Expose
    @SerializedName("allow_single")
    private boolean allowSingle;

    public SeatBlockRules(boolean allowSingle) {
        this.allowSingle = allowSingle;
    }


    public boolean isAllowSingle() {
        return allowSingle;
    }

}
