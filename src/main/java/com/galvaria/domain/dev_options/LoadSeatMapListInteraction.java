/*
 * Fetches search results and turns them into a map from seat map resource URI to the URL of an SVG
 * seat map, which it hands to a Callback. execute answers from the in-memory cache when it holds
 * entries. Otherwise it registers a one-shot listener on a search provider and starts the load,
 * and that listener fills the cache before calling back. An empty result leaves the cache empty,
 * so the next call loads again.
 */
package com.galvaria.domain.dev_options;

import android.support.annotation.NonNull;

import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.SearchProvider;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.data.SearchData;

import java.util.Map;
import java.util.TreeMap;

import timber.log.Timber;

/**
 * This interaction is meant for UI debugging from the developer options.
 */
public class LoadSeatMapListInteraction {

    @NonNull
    private final ApiProvider apiProvider;

    //for caching purposes
    @NonNull
    private final TreeMap<String, String> cachedSeatMapList;

    public LoadSeatMapListInteraction(@NonNull ApiProvider apiProvider) {
        this.apiProvider = apiProvider;
        this.cachedSeatMapList = new TreeMap<>();
    }

    public void execute(@NonNull final Callback callback) {
        // The cached map itself is passed, not a copy, so a callback that changes it changes the
        // cache.
        if (!cachedSeatMapList.isEmpty()) {
            callback.onSeatMapsLoaded(cachedSeatMapList);
        } else {
            // Each call made while the cache is still empty starts its own load.
            final SearchProvider searchProvider = apiProvider.getSearchProvider("?filter_price=0,1,2,3");
            searchProvider.addApiProviderListener(new ApiProviderListener() {
                @Override
                public void onDataLoaded(EndPointProvider provider, Object providerData) {
                    final TreeMap<String, String> seatMapUrlByResourceId = new TreeMap<String, String>();
                    // The listener unregisters itself, so it reacts to this one load only.
                    searchProvider.removeApiProviderListener(this);

                    final SearchData searchData = (SearchData) providerData;
                    for (final CollectionItemData searchItem : searchData.items.getItems()) {
                        final EventGroupDescData desc = searchItem.eventGroup.desc;
                        String seatMapUrl = desc.seatMapUrl;
                        String seatMapResourceUri = desc.seatMapResourceUri;

                        // Items without a resource URI, or whose URL does not end in ".svg", are
                        // skipped. A later item with the same resource URI replaces the earlier
                        // URL.
                        if (seatMapResourceUri != null && seatMapUrl.endsWith(".svg")) {
                            Timber.d("Item %s Has SVG seat map: %s", desc.eventName, seatMapResourceUri);
                            seatMapUrlByResourceId.put(seatMapResourceUri, seatMapUrl);
                        }
                    }
                    cachedSeatMapList.clear();
                    cachedSeatMapList.putAll(seatMapUrlByResourceId);
                    callback.onSeatMapsLoaded(seatMapUrlByResourceId);
                }

                @Override
                public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                    searchProvider.removeApiProviderListener(this);
                    // The cache is left untouched, so a later call retries the request.
                    callback.onSeatMapsLoadError(errorCode);
                }
            });
            searchProvider.loadData();
        }
    }

    public interface Callback {

        void onSeatMapsLoaded(@NonNull final TreeMap<String, String> seatMapUrlByResourceId);

        void onSeatMapsLoadError(int errorCode);
    }


}
