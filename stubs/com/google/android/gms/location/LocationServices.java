// Stand-in for Google Play services' LocationServices (absent here): the fused location API over LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new LocationManagerFusedApi();
}
