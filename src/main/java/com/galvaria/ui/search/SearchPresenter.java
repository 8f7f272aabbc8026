/*
 * Drives the search screen: it decides between plain search and a date calendar, loads the search
 * data for the calendar and handles load, retry and dismissal. It reaches the screen only through
 * ViewContract and receives results as the provider's listener. The listener is registered only
 * while a load is running, and it is removed on success, on error and on dismissal.
 */
package com.galvaria.ui.search;

import android.support.annotation.Nullable;
import android.util.Pair;

import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.SearchProvider;
import com.galvaria.data.SearchData;
import com.galvaria.proto.EventFilter;
import com.galvaria.ui.util.CalendarPickerHelper;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

class SearchPresenter implements ApiProviderListener {

    private final ViewContract view;
    private final SearchProvider searchDatesProvider;

    SearchPresenter(ViewContract view, SearchProvider searchDatesProvider) {
        this.view = view;
        this.searchDatesProvider = searchDatesProvider;
    }

    /**
     * The fab menu is hidden first. It reappears only when search content is shown, either right
     * away or after dates are confirmed.
     */
    void onCreate(boolean openAsCalendarNotSearch) {
        view.hideFabMenu();
        if (openAsCalendarNotSearch) {
            loadData();
        } else {
            view.showFabMenu();
            view.showSearchContent(null);
        }
    }

    private void loadData() {
        // The listener is registered before the load starts, so a result reported during loadData
        // still reaches this presenter.
        searchDatesProvider.addApiProviderListener(this);
        searchDatesProvider.loadData();
        view.showLoading();
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        searchDatesProvider.removeApiProviderListener(this);
        SearchData searchData = (SearchData) providerData;
        List<EventFilter> extractedOptionsForFilters = extractDateFiltersFromSearchData(searchData);
        // If the data has no date picker options, nothing changes and the loading dialog stays up
        // until it is cancelled.
        if (extractedOptionsForFilters != null) {
            view.hideLoading();
            // The picker's filter options become the highlighted dates (first) and the already
            // selected dates (second).
            Pair<Set<Date>, List<Date>> pair = CalendarPickerHelper.buildSetOfDates(extractedOptionsForFilters);
            view.showCalendar(pair.first, pair.second);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String errorDesc, int errorCode) {
        searchDatesProvider.removeApiProviderListener(this);
        view.hideLoading();
        view.showRetry();
    }

    @Nullable
    private List<EventFilter> extractDateFiltersFromSearchData(SearchData searchData) {
        for (EventFilter eventFilter : searchData.filters) {

            if ("filter_date".equals(eventFilter.getKey())) {
                List<EventFilter> eventFilterOptions = eventFilter.getOptions();
                for (EventFilter filterOption : eventFilterOptions) {
                    if ("date_picker".equals(filterOption.getType())) {
                        return filterOption.getOptions();
                    }
                }
            }
        }
        return null;
    }

    public void onDatesConfirmed(List<Date> selectedDates) {
        view.hideLoading();
        view.showFabMenu();
        view.showSearchContent(selectedDates);
    }

    public void onCalendarDismissed() {
        dismiss();
    }

    public void onLoadingDismissed() {
        dismiss();
    }

    /**
     * Every dismissal path cancels any running load and unregisters before closing, so a late
     * result cannot reach a closing screen.
     */
    private void dismiss() {
        searchDatesProvider.cancelLoading();
        searchDatesProvider.removeApiProviderListener(this);
        view.closeWindow();
    }

    public void retry() {
        view.hideRetry();
        loadData();
    }

    public void onRetryDismissed() {
        dismiss();
    }
}
