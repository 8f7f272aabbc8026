/*
 * Loads one collection endpoint through PagedProvider and converts the responses with a
 * CollectionConverter. onCommsExecuterResponse stores each converted page in lastProcessedData,
 * and onCommsResponse copies it into collectionList, which is handed to setData once and
 * afterwards changed only in place.
 */
package com.galvaria.api;

import android.content.Context;

import com.galvaria.comms.CommsProcessor;
import com.galvaria.data.CollectionListData;
import com.galvaria.debug.DebugDataProvider;

public class DirectCollectionProvider extends PagedProvider implements CollectionProvider {
    private final CollectionListData collectionList = new CollectionListData();
    private CollectionListData lastProcessedData;

    public DirectCollectionProvider(CommsProcessor comms, Context ctx, EndPointRequest endPoint, DebugDataProvider debugDataProvider) {
        super(comms, ctx, endPoint, null, debugDataProvider);
        dataConverter = new CollectionConverter(ctx, comms);

        setData(collectionList, false);
        invalidateData();
    }

    @Override
    public CollectionListData getCollectionListData() {
        return (CollectionListData) getData();
    }

    @Override
    public Object onCommsExecuterResponse(Object resp, boolean isFromCache) {
        // The converted result is kept so that onCommsResponse, which reads it, can copy it into
        // the shared list.
        lastProcessedData = (CollectionListData) super.onCommsExecuterResponse(resp, isFromCache);

        return lastProcessedData;
    }

    @Override
    public void onCommsResponse(boolean replaceItems) {
        // replaceItems is passed to copyFrom, which decides whether the new page replaces or
        // extends the current items.
        collectionList.copyFrom(lastProcessedData, replaceItems);
    }
}
