// Stand-in for Google Play services' WalletFragmentInitParams (absent here): holds what its builder is given.
package com.google.android.gms.wallet.fragment;

import com.google.android.gms.wallet.MaskedWalletRequest;

public final class WalletFragmentInitParams {
    private MaskedWalletRequest maskedWalletRequest;
    int maskedWalletRequestCode = -1;

    public static Builder newBuilder() {
        return new WalletFragmentInitParams().new Builder();
    }

    public final class Builder {
        public Builder setMaskedWalletRequest(MaskedWalletRequest request) {
            maskedWalletRequest = request;
            return this;
        }

        public Builder setMaskedWalletRequestCode(int requestCode) {
            maskedWalletRequestCode = requestCode;
            return this;
        }

        public WalletFragmentInitParams build() {
            return WalletFragmentInitParams.this;
        }
    }
}
