// Stand-in for Google Play services' FullWalletRequest (absent here): holds what its builder is given.
package com.google.android.gms.wallet;

/**
 * No getters here, unlike Play services' FullWalletRequest.
 */
public final class FullWalletRequest {
    private String googleTransactionId;
    private Cart cart;

    public static Builder newBuilder() {
        return new FullWalletRequest().new Builder();
    }

    public final class Builder {
        public Builder setGoogleTransactionId(String googleTransactionId) {
            FullWalletRequest.this.googleTransactionId = googleTransactionId;
            return this;
        }

        public Builder setCart(Cart cart) {
            FullWalletRequest.this.cart = cart;
            return this;
        }

        public FullWalletRequest build() {
            return FullWalletRequest.this;
        }
    }
}
