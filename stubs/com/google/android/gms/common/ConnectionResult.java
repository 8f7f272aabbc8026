// Stand-in for Google Play services' ConnectionResult (absent here): the outcome of a connection attempt.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_INVALID = 9;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }

    public String getErrorMessage() {
        return isSuccess() ? null : "Google Play services error " + errorCode;
    }
}
