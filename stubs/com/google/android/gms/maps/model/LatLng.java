// Stand-in for Google Maps' LatLng (absent here): a latitude/longitude value.
package com.google.android.gms.maps.model;

import java.util.Arrays;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    /**
     * Values are kept as given, unlike Google's LatLng, which clamps latitude and wraps longitude
     * into range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.compare(latitude, other.latitude) == 0 && Double.compare(longitude, other.longitude) == 0;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new double[]{latitude, longitude});
    }
}
