/*
 * Runs one API request, or a queue of them one after another, behind a loading dialog and an empty
 * view, then finishes back to the caller with a result code. The arguments choose the mode:
 * DATA_LIST holds PosterData entries that are taken from the front one at a time; otherwise
 * COMMS_EVENT, URL and DATA describe a single request. Each request registers this fragment as a
 * listener on its endpoint's provider. onDataLoaded unregisters it and either starts the next
 * entry or finishes with RESULT_OK, while an error ends the whole chain.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LoadingPosterFragment extends BaseFragment {

    /**
     * Argument keys. COMMS_EVENT stores an EndPointList ordinal, which onCreate reads back through
     * values()[ordinal].
     */
    public static final String COMMS_EVENT = "type", URL = "url", DATA = "data", DATA_LIST = "data_list";

    private EndPointProvider provider;
    private List<PosterData> dataList;
    /**
     * Set on each successful response; checkUsedBefore logs an error when a response arrives after
     * one was already stored.
     */
    private Object receivedData;//to debug why it is called several times

    public LoadingPosterFragment() {
        setFullScreen(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list read from the arguments is consumed in place by fetchDataList, one entry per
        // request.
        dataList = (List<PosterData>) getArguments().getSerializable(DATA_LIST);
        if (dataList != null) {//several posts in a row
            fetchDataList(dataList);
        } else {//one single post
            EndPointList event = EndPointList.values()[getArguments().getInt(COMMS_EVENT)];
            Serializable data = getArguments().getSerializable(DATA);
            provider = apiProvider.getEndPointProvider(event);
            fetchData(getArguments().getString(URL), data, event);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        loadingDialog.show(true);
        // Returns an empty placeholder view, so the loading dialog is the only visible UI.
        return new View(getActivity());
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    public void onDestroy() {
        provider.removeApiProviderListener(this);
        super.onDestroy();
        // Makes sure the caller receives RESULT_CANCELED when the fragment goes away without an
        // earlier finish.
        if (!isFinishing()) {//closed go back fragment, pressed back and not by intent
            finish(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Removes and runs the head entry, so the list shrinks by one per request: three entries give
     * three requests in sequence. The list must not be empty, because remove(0) throws on an empty
     * list.
     */
    private void fetchDataList(List<PosterData> dataList) {
        PosterData data = dataList.remove(0);
        provider = apiProvider.getEndPointProvider(data.endPoint);
        fetchData(data.url, data.data, data.endPoint);
    }

    private void fetchData(String url, Object data, EndPointList event) {
        // The listener is registered before the request is issued.
        provider.addApiProviderListener(this);

        switch (event.getMethod()) {
            // Any method other than PATCH, DELETE or GET is sent as a POST with the data body;
            // DELETE sends only the URL.
            default:
                provider.postData(url, data);
                break;
            case PATCH:
                provider.patchData(url, data);
                break;
            case DELETE:
                provider.deleteData(url);
                break;
            case GET:
                provider.loadData(url, false);
                break;
        }
    }

    private void checkUsedBefore() {
        if (receivedData != null)
            Timber.e(new Exception("LoadingPosterFragment was reused"), "");
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        checkUsedBefore();
        receivedData = data;
        provider.removeApiProviderListener(this);
        // In single-request mode there is no list, so the first success finishes the fragment.
        if (dataList == null || dataList.isEmpty()) {
            finish(Activity.RESULT_OK);
        } else {
            fetchDataList(dataList);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> data, String message,
                                  int status) {
        super.onDataLoadedError(provider, data, message, status);
        provider.removeApiProviderListener(this);
        checkUsedBefore();
        // Finishes with result code 2, which differs from RESULT_OK and RESULT_CANCELED, and drops
        // any entries still queued.
        finish(2);
    }

    /**
     * Starts this fragment for a single request; the caller gets the result under requestCode.
     */
    public static LoadingPosterFragment load(BaseFragment caller, int requestCode, EndPointList event,
                                             String url, Serializable data) {
        Bundle args = new Bundle(3);
        args.putInt(COMMS_EVENT, event.ordinal());
        args.putString(URL, url);
        args.putSerializable(DATA, data);

        return (LoadingPosterFragment) caller.startFragmentForResult(caller, requestCode, LoadingPosterFragment.class, args);
    }

    /**
     * One queued request with its endpoint, URL and body; it is Serializable so that a list of
     * these can travel in the fragment arguments.
     */
    public static class PosterData implements Serializable {
        EndPointList endPoint;
        String url;
        Object data;
        private static final long serialVersionUID = 1L;

        public PosterData(EndPointList endPoint, String url, Object data) {
            this.endPoint = endPoint;
            this.url = url;
            this.data = data;
        }
    }
}
