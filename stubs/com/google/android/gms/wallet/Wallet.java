// Stand-in for Google Play services' Wallet (absent here): Android Pay is not ready unless a test says so; wallet requests go nowhere.
package com.google.android.gms.wallet;

import android.util.Log;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class Wallet {
    private static final String TAG = "Wallet";
    private static boolean readyToPay;

    public static final Api<WalletOptions> API = new Api<>();

    public static final Payments Payments = new Payments() {
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            final BooleanResult result = new BooleanResult(readyToPay);
            return callback -> callback.onResult(result);
        }

        @Override
        public void checkForPreAuthorization(GoogleApiClient client, int requestCode) {
            Log.w(TAG, "No Google Play services: pre-authorization check not sent");
        }

        @Override
        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            Log.w(TAG, "No Google Play services: masked wallet request not sent");
        }

        @Override
        public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId,
                                       String merchantTransactionId, int requestCode) {
            Log.w(TAG, "No Google Play services: change masked wallet request not sent");
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            Log.w(TAG, "No Google Play services: full wallet request not sent");
        }
    };

    /** For tests: what isReadyToPay answers from now on (false until set). */
    public static void setReadyToPay(boolean ready) {
        readyToPay = ready;
    }

    public static final class WalletOptions implements Api.ApiOptions.HasOptions {
        public int environment;
        public int theme;

        public static final class Builder {
            private final WalletOptions options = new WalletOptions();

            public Builder setEnvironment(int environment) {
                options.environment = environment;
                return this;
            }

            public Builder setTheme(int theme) {
                options.theme = theme;
                return this;
            }

            public WalletOptions build() {
                return options;
            }
        }
    }
}
