/*
 * Signs the user out of Google+ on the device. A throwaway instance connects a Plus client and,
 * once connected, clears the default account. It then either revokes access and disconnects, or
 * just disconnects, depending on the flag. On success, suspension or failure it unregisters itself
 * from the client. The static method is the only entry point.
 */
package com.galvaria.platform;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GoogleSession implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient mGoogleApiClient;
    /**
     * Set before connect so onConnected can read it.
     */
    private boolean revokeAccess;

    public static void closeAndClearTokenInformation(Context ctx, boolean revokeAccess) {
        new GoogleSession().revokeToken(ctx, revokeAccess);
    }

    private void revokeToken(Context ctx, boolean revokeAccess) {
        this.revokeAccess = revokeAccess;
        mGoogleApiClient = new GoogleApiClient.Builder(ctx)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .build();

        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
        if(revokeAccess) {
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
        } else {
            mGoogleApiClient.disconnect();
        }
        // Done after the disconnect so that later client events no longer reach this instance.
        unregisterCallbacks();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        unregisterCallbacks();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        unregisterCallbacks();
    }

    private void unregisterCallbacks() {
        if(mGoogleApiClient != null) {
            mGoogleApiClient.unregisterConnectionCallbacks(this);
            mGoogleApiClient.unregisterConnectionFailedListener(this);
        }
    }

}
