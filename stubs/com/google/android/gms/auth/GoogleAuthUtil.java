// Stand-in for Google Play services' GoogleAuthUtil (absent here): the token names the account, as the stand-in server expects.
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        // Never throws, unlike the real call.
        return "google-token:" + accountName;
    }
}
