/*
 * Supplies location and locale headers to a set of endpoint providers and lets them load. On
 * construction it builds a Play services location client and releases the providers using the last
 * known location. On a first app start it holds them back and releases them after a 10-second
 * delay; otherwise it releases them at once. It then connects. Once connected with fine location
 * permission it subscribes to updates. Each new fix, and each failed or suspended connection,
 * pushes fresh headers to every provider. notifyDataProviders is the single path into the
 * providers: it replaces their extra headers and refreshes only those not yet ready to load.
 */
package com.galvaria.platform;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.galvaria.api.EndPointProvider;
import com.galvaria.permissions.PermissionsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import timber.log.Timber;

public class GeoLocation implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
   private final static String TAG = "Location";

   private GoogleApiClient mGoogleApiClient;
   private ArrayList<EndPointProvider> dataProviders;
   private Context ctx;

   public GeoLocation(Context ctx, ArrayList<EndPointProvider> dataProviders, boolean isFirstAppStart) {
      init(ctx, dataProviders, isFirstAppStart);
   }

   private void init(final Context ctx, ArrayList<EndPointProvider> dataProviders, boolean isFirstAppStart) {
      this.ctx = ctx;
      this.dataProviders = dataProviders;
      mGoogleApiClient = new GoogleApiClient.Builder(ctx)
              .addApi(LocationServices.API)
              .addConnectionCallbacks(this)
              .addOnConnectionFailedListener(this)
              .build();

      if(isFirstAppStart) {
         // Marking every provider not ready makes the later notifyDataProviders call refresh each
         // of them exactly once.
         disableDataProviders();
         // On first start hold the providers back, then continue with the last known location
         final long FIRST_LOCATION_MAX_TIME = 10000;
         // new Handler() binds to the calling thread's Looper, so this constructor must run on a
         // thread that has one, such as the main thread.
         Handler mhandler = new Handler();
         // The timer fires even if a fix already arrived. In that case the providers are already
         // ready and only get new headers, without a second refresh.
         mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
               Timber.d("run()");
               notifyDataProviders(getLastKnownLocation());
            }
         }, FIRST_LOCATION_MAX_TIME);

      } else {
         notifyDataProviders(getLastKnownLocation());
      }

      // Connecting is asynchronous, so the getLastKnownLocation calls above ran while disconnected
      // and used only the LocationManager fallback.
      mGoogleApiClient.connect();

   }

   @Nullable
   public Location getLastKnownLocation() {
      Location res = null;

      // Either fine or coarse permission is enough. With neither, null is returned and headers go
      // out without coordinates.
      if ((ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
         || (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) ) {


         if(mGoogleApiClient.isConnected()) {
            res = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
         }
         // Picks the fix with the newest timestamp across all providers. For example, fixes at
         // time 1000 and 2000 yield the one at 2000. Because the start value is 0, a fix with time
         // 0 is never chosen.
         if(res == null) {
            // Fall back to the most recent location of any provider
            long mostRecentLocTime = 0;
            try {
               LocationManager locMan = (LocationManager) ctx.getSystemService(ctx.LOCATION_SERVICE);
               for (String provider : locMan.getAllProviders()) {
                  Location loc = locMan.getLastKnownLocation(provider);
                  if (loc != null && loc.getTime() > mostRecentLocTime) {
                     mostRecentLocTime = loc.getTime();
                     res = loc;
                  }
               }
            } catch (Throwable e) {
               // Any failure in the scan is logged and the best fix found before it, possibly
               // none, is returned.
               Timber.e(e, "Failed to obtain last known location");
            }
         }
      }

      return res;
   }


   @Override
   public void onConnectionFailed(ConnectionResult connectionResult) {
      Timber.d("onConnectionFailed()");
      notifyDataProviders(getLastKnownLocation());
   }

   @Override
   public void onConnectionSuspended(int cause) {
      Timber.d("onConnectionSuspended()");
      notifyDataProviders(getLastKnownLocation());
   }

   @Override
   public void onConnected(Bundle bundle) {
      Timber.d("onConnected");
      // Updates start here only with fine permission, though requestLocationUpdates itself also
      // accepts coarse.
      if (PermissionsHelper.isPermissionEnabled(ctx, Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestLocationUpdates();
      }
   }

   /**
    * Does nothing until the client is connected. It repeats the permission check because it is
    * public.
    */
   public void requestLocationUpdates() {
      if(mGoogleApiClient.isConnected()) {

         if ((ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                 || (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            LocationRequest locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            // Asks for a fix about every 5 minutes, accepts one as often as every second when
            // other apps request them, and only after a move of at least 100 metres.
            locationRequest.setInterval(5 * 60 * 1000);
            locationRequest.setFastestInterval(1000);
            locationRequest.setSmallestDisplacement(100);

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
         }
      }
   }

   @Override
   public void onLocationChanged(Location location) {
      Timber.d("onLocationChanged()");
      notifyDataProviders(location);
   }


   private void disableDataProviders() {
      for(EndPointProvider provider : dataProviders) {
         provider.setReadyToLoad(false);
      }
   }


   private void notifyDataProviders(Location location) {
      HashMap<String, String> locationHeaders = new HashMap<>();
      // With no location, only the timezone, language and network country headers are sent, and
      // providers still get released.
      if(location!= null) {
         locationHeaders.put("X-YPLAN-LOCATION-COORDS", location.getLatitude() + "," + location.getLongitude());
         locationHeaders.put("X-YPLAN-LOCATION-PRECISION", String.valueOf(location.getAccuracy()));
      }
      locationHeaders.put("X-YPLAN-TIMEZONE", TimeZone.getDefault().getID());
      locationHeaders.put("ACCEPT-LANGUAGE", Locale.getDefault().toString());
      try {
         // The country code is upper-cased. A failure here, such as no telephony service, omits
         // the header without stopping the notification.
         locationHeaders.put("X-YPLAN-NETWORK-COUNTRY", ((TelephonyManager)ctx.getSystemService(ctx.TELEPHONY_SERVICE)).getNetworkCountryIso().toUpperCase(Locale.getDefault()));
      } catch(Throwable t) { /* Ignore Problems here */ }

      Timber.d("notifyDataProviders() %s", locationHeaders);
      for(EndPointProvider provider : dataProviders) {
         provider.setExtraHeaders(locationHeaders);
         // Providers already loading only get the new headers for later requests. Those held back
         // are switched on and refreshed once.
         if(!provider.isReadyToLoad()) {
            provider.setReadyToLoad(true);
            provider.refreshData();
         }
      }

   }
}
