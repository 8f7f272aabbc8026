package com.galvaria.ui.fragment;

/**
 * A titled event list for one collection URL (arguments "url", "source", optional "titleColour").
 */
public class EventListFragment extends CollectionFragment {

    @Override
    protected void onDataLoadedOnUI() {
        // The collection is tracked each time loaded data reaches the UI.
        trackCollectionAnalytics();
    }
}
