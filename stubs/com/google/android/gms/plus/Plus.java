// Stand-in for Google Play services' Plus (absent here): there is no Google+ account state to clear or revoke.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Plus {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();

    public static final Account AccountApi = new Account() {
        @Override
        public void clearDefaultAccount(GoogleApiClient client) {
        }

        @Override
        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            client.disconnect();
        }
    };
}
