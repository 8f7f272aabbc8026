// Stand-in for Google Play services' Wallet (absent here): Android Pay is not ready unless a test says so; each wallet
// request starts an activity for result (action WALLET_<step>) on the client's activity, which a test answers as Google's sheet would.
package com.google.android.gms.wallet;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class Wallet {
    public static final String ACTION = "com.google.android.gms.wallet.";
    private static boolean readyToPay;

    public static final Api<WalletOptions> API = new Api<>();

    public static final Payments Payments = new Payments() {
        // The flag is read at the call, and setResultCallback hands the answer over at once, while
        // Google's result arrives later.
        @Override
        public PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client) {
            final BooleanResult result = new BooleanResult(readyToPay);
            return callback -> callback.onResult(result);
        }

        @Override
        public void checkForPreAuthorization(GoogleApiClient client, int requestCode) {
            ask(client, "PRE_AUTH", requestCode);
        }

        // The request is ignored: the started intent carries only the action, and the request code
        // goes to startActivityForResult.
        @Override
        public void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode) {
            ask(client, "MASKED_WALLET", requestCode);
        }

        @Override
        public void changeMaskedWallet(GoogleApiClient client, String googleTransactionId,
                                       String merchantTransactionId, int requestCode) {
            ask(client, "CHANGE_MASKED_WALLET", requestCode);
        }

        @Override
        public void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode) {
            ask(client, "FULL_WALLET", requestCode);
        }
    };

    static void ask(GoogleApiClient client, String step, int requestCode) {
        ((Activity) client.getContext()).startActivityForResult(new Intent(ACTION + "WALLET_" + step), requestCode);
    }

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
