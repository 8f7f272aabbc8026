/*
 * Keeps the customer's Facebook token on the server in step with the SDK's current access token. A
 * check runs on a token change from the tracker, or when data loads from any listened endpoint
 * other than the customer patch. A patch is sent only when the token differs both from the session
 * customer's stored token and from the last token sent. fbLastSentToken stops duplicate patches,
 * and a retryable patch failure clears it so the next check resends.
 */
package com.galvaria.platform;

import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.proto.Customer;

import java.util.HashMap;
import java.util.Map;

public class FbSessionSynchroniser implements ApiProviderListener {

   /**
    * Null means no earlier send is suppressing the next one.
    */
   private String fbLastSentToken;

   private AccessTokenTracker accessTokenTracker;

   private ApiProvider apiProvider;

   public FbSessionSynchroniser(ApiProvider apiProvider) {
      this.apiProvider = apiProvider;

      accessTokenTracker =  new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
               // Handling accessToken only
               upateFbToken();
            }
      };

      // Listening to the patch endpoint lets its errors reach onDataLoadedError; its successes are
      // ignored in onDataLoaded.
      apiProvider.getEndPointProvider(EndPointList.CUSTOMER_PATCH).addApiProviderListener(this);
      apiProvider.getEndPointProvider(EndPointList.DEVICE).addApiProviderListener(this);
   }

   @Override
   public void onDataLoaded(EndPointProvider provider, Object providerData) {
      if(provider.getEndPoint() != EndPointList.CUSTOMER_PATCH) {
         // Other data loaded, make sure the token is synced anyway
         upateFbToken();
      }
   }

   @Override
   public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
      if(provider.getEndPoint() == EndPointList.CUSTOMER_PATCH) {
         // 4xx errors are left alone
         if(errorCode <400 || errorCode >=500 ) {
            // Reset last sent fb token so the update is retried
            fbLastSentToken = null;
         }
      }
   }

   private void upateFbToken() {
      AccessToken accessToken = AccessToken.getCurrentAccessToken();
      // With no session there is no customer to compare against, so nothing is sent until a later
      // check.
      if(accessToken != null  && apiProvider.getCurrentSession() != null) {
         Customer customer = apiProvider.getCurrentSession().getCustomer();
         String fbToken = accessToken.getToken();
         if( !TextUtils.equals(fbToken,customer.getFacebookToken())
          && !TextUtils.equals(fbToken, fbLastSentToken)) {
            // Recorded before the patch, so a second check that runs before the response cannot
            // send the same token again.
            fbLastSentToken = fbToken;
            HashMap<String, String> customerPost = new HashMap<>();
            customerPost.put("facebook_token", fbToken);
            apiProvider.getEndPointProvider(EndPointList.CUSTOMER_PATCH).patchData(null, customerPost);
         }
      }
   }

}
