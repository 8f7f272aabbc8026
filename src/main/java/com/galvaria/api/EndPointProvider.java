/*
 * Fetches and holds one endpoint's data, handing requests to a CommsProcessor and telling
 * registered listeners when they end. loadData, postData, patchData and deleteData all go through
 * fetchCommsData, which records the request and either lets the debug provider fake it or sends
 * the endpoint URL plus an optional suffix to comms. Results come back through the
 * CommsResponseListener callbacks: onCommsExecuterResponse converts the raw response with the
 * ProtoDataConverter and stores it, and onCommsResponse and onCommsError clear the loading flag
 * and notify listeners. Data counts as current for five minutes after a network load, and a cached
 * load is stale at once.
 */
package com.galvaria.api;

import android.content.Context;
import android.text.TextUtils;

import com.galvaria.comms.CommsProcessor;
import com.galvaria.comms.CommsResponseListener;
import com.galvaria.debug.DebugDataProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class EndPointProvider implements CommsResponseListener {

    // Various data items required
    protected CommsProcessor comms;
    protected Context ctx;
    protected EndPointRequest endPoint;			// the url we are trying to fetch data from
    protected ProtoDataConverter dataConverter;
    protected DebugDataProvider debugDataProvider;
    private HashMap<String, String> extraHeaders;

    // Various management of state
    private boolean isReady;
    private boolean isLoading;
    private Object providerData;
    private long timeLoaded;
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    private long VALID_DATA_TIME = 1000 * 60 * 5; // 5 minutes
    /**
     * Holds only the suffix passed by the caller, not the full request path.
     */
    private String lastReqUri;
    private Object lastReqData;
    private List<ApiProviderListener> listeners;
    /**
     * Reused buffer for error dispatch; toArray allocates a larger one when the listener count
     * exceeds its length.
     */
    private ApiProviderListener listenersTmp[] = new ApiProviderListener[1];


    /**
     * Converts the raw response into the provider's data.
     */
    public interface ProtoDataConverter {
        Object processData(EndPointProvider provider, Object resp);
    }

    /**
     * When the debug provider fakes this endpoint, nothing is converted or stored and null is
     * returned. Otherwise the converted value replaces the stored data only if
     * overWriteDataAfterProcessing allows it; either way timeLoaded is refreshed and the converted
     * value goes back to the caller, which subclasses use for their own merging.
     */
    @Override
    public Object onCommsExecuterResponse(Object resp, boolean isFromCache) {

        Object overWritingData = null;
        if(!debugDataProvider.shouldFakeRequest(endPoint)){
            overWritingData = dataConverter.processData(this, resp);
            setData(overWriteDataAfterProcessing() ? overWritingData : providerData, isFromCache);
        }

        return overWritingData;
    }

    public EndPointProvider(CommsProcessor comms,
                            Context ctx,
                            EndPointRequest endPoint,
                            ProtoDataConverter dataConverter,
                            DebugDataProvider debugDataProvider){
        // Providers start ready; setReadyToLoad(false) makes fetches do nothing.
        this.isReady =  true;
        this.comms = comms;
        this.ctx = ctx;
        this.endPoint = endPoint;
        this.dataConverter = dataConverter;
        this.debugDataProvider = debugDataProvider;
        listeners = new ArrayList<>();
    }

    /**
     * A listener that is already registered is not added twice, so it is called once per event.
     */
    public void addApiProviderListener(ApiProviderListener l){
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeApiProviderListener(ApiProviderListener l){
        listeners.remove(l);
    }

    public boolean containApiProviderListener(ApiProviderListener l){
        return listeners.contains(l);
    }

    public EndPointRequest getEndPoint(){
        return this.endPoint;
    }

    /**
     * With timeLoaded at 0, the current time minus 0 far exceeds five minutes, so the data is
     * stale but still readable.
     */
    public void invalidateData() {
        this.timeLoaded = 0;

    }

    /**
     * Where overWriteDataAfterProcessing returns false, as it does for a paged provider that holds
     * data, the data stays and only its freshness is reset.
     */
    public void clearData() {
        invalidateData();
        if (overWriteDataAfterProcessing()) {
            providerData = null;
        }

    }

    public boolean hasValidData() {
        return hasCurrentData();
    }

    /**
     * The uri is compared with the suffix of the last request, and two nulls count as equal.
     */
    public boolean hasValidData(String uri) {
        return hasCurrentData() && TextUtils.equals(uri, this.lastReqUri);
    }

    private boolean hasCurrentData() {
        // Example: data loaded at time t is current up to t + 299999 ms and stale from t + 300000
        // ms.
        return this.providerData != null && Math.abs(System.currentTimeMillis() - this.timeLoaded) < VALID_DATA_TIME;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    public boolean isReadyToLoad() {
        return this.isReady;
    }

    public void setReadyToLoad(boolean r) {
        isReady = r;
    }

    public void setExtraHeaders(HashMap<String, String> headers) {
        extraHeaders = headers;
    }

    public Object getLastRequestedData() {
        return lastReqData;
    }

    /**
     * A null uri sends the request to the endpoint URL alone.
     */
    public void postData(Object reqData) {
        postData(null, reqData);

    }

    public void postData(String uri, Object reqData) {
        // A verb mismatch is only logged, and the request is still sent.
        assertEndPointMethod(EndPointMethod.POST);
        fetchCommsData(uri, reqData, false);

    }

    public void deleteData(String uri) {
        assertEndPointMethod(EndPointMethod.DELETE);
        fetchCommsData(uri, null, false);

    }

    public void patchData(String uri, Object patchData) {
        assertEndPointMethod(EndPointMethod.PATCH);
        fetchCommsData(uri, patchData, false);

    }

    public void loadData() {
        loadData(null, false);

    }

    public void loadData(String uri, boolean cacheOnly) {
        assertEndPointMethod(EndPointMethod.GET);
        fetchCommsData(uri, null, cacheOnly);

    }

    /**
     * Clearing the flag at once lets the next fetch start without waiting for a callback.
     */
    public void cancelLoading() {
        this.isLoading = false;
        this.comms.cancelRequests(this);
    }

    /**
     * The uri of the last load is not checked, so data from any suffix counts as current.
     */
    public void refreshData() {
        // download data only if data not current
        if (!this.hasValidData()) {
            loadData();
        }
    }

    public String getLastReqUri() {
        return this.endPoint.getUrl() + lastReqUri;
    }

    /**
     * Logs the mismatch with a stack trace instead of throwing.
     */
    private void assertEndPointMethod(EndPointMethod endPointMethod) {
        if (endPoint.getMethod() != endPointMethod) {
            Timber.e(new RuntimeException("Incorrect method called for this endpoint"), "Method for endpoint is %s and endpoint method requested is %s", endPoint.getMethod(), endPointMethod);
        }
    }

    protected void fetchCommsData(String uri, Object reqData, boolean cacheOnly) {
        // A call made while a request is running, or while not ready, is dropped, not queued.
        if (this.isReady && !isLoading) {
            this.isLoading = true;
            this.lastReqData = reqData;
            // Recorded before sending, so hasValidData(uri) and getLastRequestedData reflect the
            // newest attempt even if it fails.
            this.lastReqUri = uri;

            if (debugDataProvider.shouldFakeRequest(endPoint)) {
                debugDataProvider.fakeRequest(endPoint, this, reqData);
            } else {
                // Example: EVENT_GROUP with uri "42/" requests "/api/app/event_group/42/".
                String reqUri = this.endPoint.getUrl();

                if (uri != null) {
                    reqUri += uri;
                }

                this.comms.fetchData(this, reqUri, this.endPoint, reqData, cacheOnly, this.extraHeaders);
            }
        }

    }

    /**
     * The page URI is sent as given, without the endpoint prefix, and lastReqUri and lastReqData
     * are left as they were.
     */
    protected void fetchCommsNextPage(String uri) {
        if (this.isReady && !isLoading) {
            this.isLoading = true;
            this.comms.fetchData(this, uri, this.endPoint, null, false, this.extraHeaders);
        }
    }

    /**
     * Cached data is shown but marked stale (timeLoaded 0), so refreshData still fetches from the
     * network.
     */
    public void setData(Object o, boolean isFromCache) {
        if (isFromCache) {
            this.timeLoaded = 0;
        } else {
            this.timeLoaded = System.currentTimeMillis();
        }
        
        this.providerData = o;

    }

    public Object getData() {
        return this.providerData;
    }

    public long getLoadedTime() {
        return this.timeLoaded;
    }

    /**
     * The base provider always replaces its data with each converted response.
     */
    protected boolean overWriteDataAfterProcessing() {
        return true;
    }

    public void onCommsResponse() {
        this.isLoading = false;
        // Looping over a copy lets listeners add or remove themselves during the callback.
        List<ApiProviderListener> listenersCopy = new ArrayList<>(this.listeners);

        for (ApiProviderListener l : listenersCopy) {
            l.onDataLoaded(this, this.providerData);
        }
    }

    public void onCommsError(Map<String, Object> errorObj, String extraText, int statusCode) {
        this.isLoading = false;
        // Each listener's exception is logged and does not stop the rest. Each slot is nulled
        // after its call so the reused array keeps no listener alive.
        this.listenersTmp = this.listeners.toArray(this.listenersTmp);
        int count = this.listeners.size();

        for(int i = 0; i < count; ++i) {
            try {
                this.listenersTmp[i].onDataLoadedError(this, errorObj, extraText, statusCode);
            } catch (Throwable e) {
                Timber.e(e, "Failed to call on data loaded error");
            }

            this.listenersTmp[i] = null;
        }

    }
}
