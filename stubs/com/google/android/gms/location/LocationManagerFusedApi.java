// Stand-in for Google Play services' fused location provider (absent here): reads and listens through the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

final class LocationManagerFusedApi implements FusedLocationProviderApi {

    /** The newest last known fix among all providers, or null. */
    @Override
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Listens on every real provider (the passive one would repeat their fixes), on the caller's looper. */
    @Override
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
        LocationManager manager = locationManager(client);
        for (String provider : manager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Priority and fastest interval are ignored; only interval and displacement reach
                // LocationManager.
                manager.requestLocationUpdates(provider, request.interval, request.smallestDisplacement,
                        listener::onLocationChanged);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
