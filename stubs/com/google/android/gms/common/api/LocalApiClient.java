// Stand-in for Google Play services' client implementation (absent here): always connects, at once, on the caller's thread.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

final class LocalApiClient implements GoogleApiClient {
    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private boolean connected;

    LocalApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = new ArrayList<>(callbacks);
    }

    @Override
    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        // A copy, since callbacks may unregister themselves from onConnected
        for (ConnectionCallbacks callback : new ArrayList<>(callbacks)) {
            callback.onConnected(null);
        }
    }

    /**
     * This stub allows a call from any thread, unlike Google's client, which throws if
     * blockingConnect is called on the main thread.
     */
    @Override
    public ConnectionResult blockingConnect() {
        connect();
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    @Override
    public void disconnect() {
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void unregisterConnectionCallbacks(ConnectionCallbacks listener) {
        callbacks.remove(listener);
    }

    @Override
    public void unregisterConnectionFailedListener(OnConnectionFailedListener listener) {
    }
}
