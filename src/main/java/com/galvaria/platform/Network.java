/*
 * Describes the active network connection as a short text, using the application's connectivity
 * service.
 */
package com.galvaria.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galvaria.YPlanApplication;

public class Network {

   private Network() {
   }

   public static String getNetworkState() {

      final ConnectivityManager conMgr = (ConnectivityManager) YPlanApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
      final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

      // With no active network the result is "None"; otherwise it reads, for example, "type = WIFI
      // state = CONNECTED isRoaming = false".
      return activeNetwork != null ? "type = " + activeNetwork.getTypeName()
              + " state = " + activeNetwork.getState()
              + " isRoaming = " + activeNetwork.isRoaming() : "None";
   }

}
