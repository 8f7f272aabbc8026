/*
 * Base for screens listing a collection loaded from a URL passed in the arguments. The active
 * search query is appended to that URL each time a provider is requested. Analytics record the
 * optional EventSource argument, and collections are tagged "usecase" when that source has a
 * position map.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;

import com.galvaria.api.CollectionProvider;
import com.galvaria.reporting.analytics.EventSource;

import java.util.Map;

public abstract class CollectionFragment extends BaseCollectionFragment {
    private String url;

    @Override
    protected void populateAnalytics(Map<String, Object> props) {
        EventSource source = (EventSource) getArguments().getSerializable("source");

        // A missing source counts as a normal collection.
        if (source != null && source.hasPositionMap()) {
            props.put("collection_type", "usecase");
        } else {
            props.put("collection_type", "normal");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getArguments().getString("url");

        EventSource eventSource = (EventSource) getArguments().getSerializable("source");
        if (eventSource != null) {
            analyticsWrapper.trackCollection(eventSource);
        }

        setHasOptionsMenu(true);
    }

    @Override
    protected void onReloadData(boolean forceReload) {
        // The old provider is unregistered before being replaced, so only the provider for the
        // current query reports back to this fragment.
        collectionProvider.removeApiProviderListener(this);
        collectionProvider = apiProvider.getCollectionProvider(url + getSearchQuery(true));
        collectionProvider.addApiProviderListener(this);

        super.onReloadData(forceReload);
    }

    @Override
    protected CollectionProvider getCollectionProvider() {
        return apiProvider.getCollectionProvider(url + getSearchQuery(true));
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }
}
