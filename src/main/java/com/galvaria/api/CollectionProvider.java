/*
 * Contract for a source of collection list data that loads from a url, pages onward, refreshes or
 * invalidates its data, reports loading state and notifies ApiProviderListeners.
 */
package com.galvaria.api;

import com.galvaria.data.CollectionListData;

public interface CollectionProvider {
    public CollectionListData getCollectionListData();

    public String getCollectionUrl();

    public void addApiProviderListener(ApiProviderListener listener);
    public void removeApiProviderListener(ApiProviderListener listener);
    public void loadNextPage();
    public void loadData(String url, boolean cacheFirst);
    public void refreshData();
    public void invalidateData();
    public boolean isLoading();
    public boolean isReadyToLoad();
    public void cancelLoading();
    public String getLastReqUri();
    public long getLoadedTime();
    public boolean hasValidData();
}
