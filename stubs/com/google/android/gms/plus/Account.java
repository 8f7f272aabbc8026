// Stand-in for Google Play services' Plus account API (absent here).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Account {
    void clearDefaultAccount(GoogleApiClient client);

    void revokeAccessAndDisconnect(GoogleApiClient client);
}
