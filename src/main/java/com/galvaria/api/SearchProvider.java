/*
 * Paged search results held as SearchData. Each response's converted output is kept, and after the
 * base class has stored data, onCommsResponse merges that output into the stored SearchData with
 * copyFrom, passing whether to replace the items.
 */
package com.galvaria.api;

import android.content.Context;

import com.galvaria.comms.CommsProcessor;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.SearchData;
import com.galvaria.debug.DebugDataProvider;

public class SearchProvider extends PagedProvider implements CollectionProvider {
    private SearchData lastProcessedData;

    public SearchProvider(CommsProcessor comms,
                          Context ctx,
                          EndPointRequest endPoint,
                          ProtoDataConverter dataConverter,
                          DebugDataProvider debugDataProvider) {
        super(comms, ctx, endPoint, dataConverter, debugDataProvider);
    }

    @Override
    public CollectionListData getCollectionListData() {
        SearchData data = (SearchData) getData();
        // With no data this returns null, so PagedProvider.loadNextPage fetches nothing.
        return data == null ? null : data.items;
    }

    @Override
    public Object onCommsExecuterResponse(Object resp, boolean isFromCache) {
        // The base method returns null when the debug provider fakes the request, so
        // lastProcessedData is null then.
        lastProcessedData = (SearchData) super.onCommsExecuterResponse(resp, isFromCache);
        return lastProcessedData;
    }

    @Override
    public void onCommsResponse(boolean replaceItems) {
        ((SearchData) getData()).copyFrom(lastProcessedData, replaceItems);
    }
}
