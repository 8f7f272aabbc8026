// Stand-in for Google Play services' PaymentMethodToken (absent here): the gateway token in a full wallet.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private final String token;

    public PaymentMethodToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
