/*
 * Adds page-by-page loading to EndPointProvider. loadNextPage fetches the next-page URI held in
 * the current collection data, and any other fetch clears that URI. onCommsResponse uses this to
 * tell the subclass whether to replace or merge items before listeners are notified. Converted
 * data replaces the stored data only when none is held, so on later pages the subclass merges the
 * new page itself.
 */
package com.galvaria.api;

import android.content.Context;

import com.galvaria.comms.CommsProcessor;
import com.galvaria.data.CollectionListData;
import com.galvaria.debug.DebugDataProvider;

public abstract class PagedProvider extends EndPointProvider implements CollectionProvider {
    private String nextPageUri;


    public PagedProvider(CommsProcessor comms,
                         Context ctx,
                         EndPointRequest endPoint,
                         ProtoDataConverter dataConverter,
                         DebugDataProvider debugDataProvider) {
        super(comms, ctx, endPoint, dataConverter, debugDataProvider);
    }

    @Override
    public String getCollectionUrl() {
        return getEndPoint().getUrl();
    }

    @Override
    public void loadNextPage() {
        CollectionListData collectionListData = getCollectionListData();

        if (collectionListData != null) {
            String pageUri = collectionListData.nextPage;
            // On the last page nextPage is null and nothing is fetched.
            if (pageUri != null) {
                nextPageUri = pageUri;
                super.fetchCommsNextPage(pageUri);
            }
        }
    }

    @Override
    protected void fetchCommsData(String uri, Object reqData, boolean cacheOnly) {
        nextPageUri = null;
        super.fetchCommsData(uri, reqData, cacheOnly);
    }

    @Override
    protected boolean overWriteDataAfterProcessing() {
        // If this is a new load, then we overwrite, absolutely
        // if this is a page load, up to the content to overwrite itself
        return getData() == null;
    }

    @Override
    public final void onCommsResponse() {
        // The subclass merges first, so listeners notified by the base class see the combined
        // items.
        onCommsResponse(nextPageUri == null);
        super.onCommsResponse();
    }



    public abstract void onCommsResponse(boolean replaceItems);

}
