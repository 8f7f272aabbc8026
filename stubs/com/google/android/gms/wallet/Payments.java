// Stand-in for Google Play services' wallet Payments API (absent here).
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.BooleanResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public interface Payments {
    PendingResult<BooleanResult> isReadyToPay(GoogleApiClient client);

    void checkForPreAuthorization(GoogleApiClient client, int requestCode);

    void loadMaskedWallet(GoogleApiClient client, MaskedWalletRequest request, int requestCode);

    void changeMaskedWallet(GoogleApiClient client, String googleTransactionId, String merchantTransactionId,
                            int requestCode);

    void loadFullWallet(GoogleApiClient client, FullWalletRequest request, int requestCode);
}
