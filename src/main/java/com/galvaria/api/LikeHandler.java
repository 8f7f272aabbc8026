/*
 * Likes or unlikes an event group through the shared LIKE and UN_LIKE providers, one change at a
 * time. like posts the group's resource URI and unlike deletes its stored likeUri. The listener
 * and data stay pending until a provider callback comes back, which updates likeUri on the data,
 * logs an analytics event and reports success or failure. close undoes the listener registrations
 * made in the constructor and hides the loading dialog.
 */
package com.galvaria.api;

import com.galvaria.YPlanApplication;
import com.galvaria.data.EventGroupData;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.LoadingDialog;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.LoginFragment;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LikeHandler implements ApiProviderListener {
    private AnalyticsWrapper analyticsWrapper;
    private EndPointProvider likeProvider;
    private EndPointProvider unlikeProvider;
    private LoadingDialog loading;
    private OnLikeChangeListener pendingLikeChange;
    private EventGroupData pendingLikeData;
    /**
     * Held weakly so the handler does not keep the fragment alive.
     */
    private WeakReference<BaseFragment> owner;

    public LikeHandler(LoadingDialog loading, AnalyticsWrapper analyticsWrapper, BaseFragment owner) {
        this.loading = loading;
        this.analyticsWrapper = analyticsWrapper;
        this.owner = new WeakReference<>(owner);
        this.likeProvider = YPlanApplication.getInstance().getApiProvider().getEndPointProvider(EndPointList.LIKE);
        this.unlikeProvider = YPlanApplication.getInstance().getApiProvider().getEndPointProvider(EndPointList.UN_LIKE);
        likeProvider.addApiProviderListener(this);
        unlikeProvider.addApiProviderListener(this);
    }

    public void close() {
        likeProvider.removeApiProviderListener(LikeHandler.this);
        unlikeProvider.removeApiProviderListener(LikeHandler.this);
        loading.hide(true);
    }

    public void like(EventGroupData likeData, OnLikeChangeListener listener){
        // While a change is pending, further calls are ignored and their listener is never called.
        if (pendingLikeChange == null) {
            loading.show(true);
            HashMap<String, String> msg = new HashMap<>();
            msg.put("event_group", likeData.resourceUri);
            likeProvider.postData(msg);
            pendingLikeChange = listener;
            pendingLikeData = likeData;
        }
    }

    public void unlike(EventGroupData unlikeData, OnLikeChangeListener listener) {
        if (pendingLikeChange == null) {
            loading.show(true);
            // UN_LIKE has an empty path, so likeUri is the full request path.
            unlikeProvider.deleteData(unlikeData.likeUri);
            pendingLikeChange = listener;
            pendingLikeData = unlikeData;
        }
    }

    public boolean ensureLogin() {
        BaseFragment baseFragment = owner.get();
        if (baseFragment == null) {
            return false;
        }
        // Returns false when the fragment is gone; otherwise defers to the fragment's login check
        // with request code 1 in LIKES mode.
        return baseFragment.ensureLogin(1, LoginFragment.Mode.LIKES);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        loading.hide(false);

        // Only the LIKE and UN_LIKE providers are registered, so any other provider here means an
        // unlike has finished.
        if (provider.getEndPoint() == EndPointList.LIKE) {
            // The new like's "resource_uri" is read from the provider's stored data, a map, and
            // kept on the data for a later unlike.
            Map likeDataMap = (Map) likeProvider.getData();
            String newLikeUri = (String) likeDataMap.get("resource_uri");
            if(pendingLikeChange != null) {
                pendingLikeData.likeUri = newLikeUri;
                updateSuccess(true);
            }
        }else if(pendingLikeChange != null){
            // After an unlike the data has no like URI left.
            pendingLikeData.likeUri = null;
            updateSuccess(false);
        }
    }

    /**
     * Logs the like or unlike with its Status, notifies the pending listener and then clears the
     * pending state so the next change can start.
     */
    private void updateSuccess(boolean isLike) {
        Map<String, Object> extraProps = new HashMap<>();
        extraProps.put("Status", isLike ? "like" : "unlike");
        analyticsWrapper.trackEvent(TrackableEvent.EventAction.EVENT_LIKE, null, pendingLikeData, extraProps, null);

        pendingLikeChange.onUpdateSuccess();
        pendingLikeChange = null;
        pendingLikeData = null;
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
        loading.hide(false);
        // Errors from other providers leave the pending change alone.
        if (provider.getEndPoint() == EndPointList.LIKE || provider.getEndPoint() == EndPointList.UN_LIKE) {
            if (pendingLikeChange != null) {
                pendingLikeChange.onUpdateFailed();
                pendingLikeChange = null;
                pendingLikeData = null;
            }
        }
    }

    public interface OnLikeChangeListener {
        void onUpdateSuccess();
        void onUpdateFailed();
    }

    /**
     * No-op adapter so callers override only the callback they need.
     */
    public static abstract class SimpleOnLikeChangedListener implements OnLikeChangeListener {
        @Override
        public void onUpdateSuccess() {

        }

        @Override
        public void onUpdateFailed() {

        }
    }
}
