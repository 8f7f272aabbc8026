/*
 * Obtains a push-messaging registration token for the configured sender and hands it to the app's
 * settings and, when possible, to the backend. IntentService runs onHandleIntent on a worker
 * thread, so the blocking token request happens off the main thread.
 */
package com.galvaria.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.proto.DevicePatch;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    public static final String PUSH_GOOGLE_SENDER_ID = "YOUR_GCM_SENDER_ID";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks and can throw. Any exception, whether from here or from the backend
            // upload, is logged and dropped with no retry.
            String token = instanceID.getToken(PUSH_GOOGLE_SENDER_ID,
                    "GCM", null);
            Log.i(TAG, "GCM Registration Token received");

            sendRegistrationToServer(token);
        } catch (Exception e) {
            Log.e(TAG, "Failed to complete token refresh", e);
        }
    }

    private void sendRegistrationToServer(String token) {
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();

        // Save registration id
        apiProvider.getSettingsApplication().setPushRegistrationId(token);

        // Send registration id to backend only if the device endpoint is ready
        if (apiProvider.getEndPointProvider(EndPointList.DEVICE_PATCH).isReadyToLoad()) {
            // When the endpoint is not ready, the token is still stored in settings but nothing is
            // sent.
            DevicePatch devicePatchRequest = new DevicePatch();
            devicePatchRequest.setToken(token);

            apiProvider.getEndPointProvider(EndPointList.DEVICE_PATCH).patchData(null, devicePatchRequest);
        }
    }
}
