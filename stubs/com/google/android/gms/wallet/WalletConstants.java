// Stand-in for Google Play services' WalletConstants (absent here): the result extras and card networks used.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final String EXTRA_MASKED_WALLET = "com.google.android.gms.wallet.EXTRA_MASKED_WALLET";
    public static final String EXTRA_FULL_WALLET = "com.google.android.gms.wallet.EXTRA_FULL_WALLET";

    public static final class CardNetwork {
        public static final int MASTERCARD = 4;
        public static final int VISA = 5;
    }
}
