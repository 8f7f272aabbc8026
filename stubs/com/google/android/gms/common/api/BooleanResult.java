// Stand-in for Google Play services' BooleanResult (absent here): a yes/no answer.
package com.google.android.gms.common.api;

public class BooleanResult {
    private final boolean value;

    public BooleanResult(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
