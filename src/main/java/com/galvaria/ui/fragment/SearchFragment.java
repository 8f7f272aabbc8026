/*
 * Runs a search screen in which the toolbar SearchView switches between two modes: a suggestion
 * list while the user types, and a collection of results once a query is submitted or a filter
 * changes. A search provider built with an empty query supplies the default suggestions and the
 * filter list once, and a separate suggestion endpoint supplies suggestions for typed text; both
 * report back through onDataLoaded. The fetchingSuggestions flag decides in showContent which of
 * the two views is visible: fetchSuggestions sets it, and onReloadData and loadNextPage clear it.
 * Submitted text is stored in the inherited search field, and onReloadData swaps the collection
 * provider for one bound to the current query.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.api.CollectionProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.SearchData;
import com.galvaria.proto.EventFilter;
import com.galvaria.proto.SearchSuggestion;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.widget.CheckBox;
import com.galvaria.ui.widget.FilterSelectorView;
import com.galvaria.ui.widget.NetworkImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as a checkbox listener so that toggling a filter re-runs the current query.
 */
public class SearchFragment extends BaseCollectionFragment implements CheckBox.OnCheckedChangedListener {
    private static final String TAG = SearchFragment.class.getSimpleName();
    private SearchView searchView;
    private EndPointProvider searchProvider;
    private EndPointProvider suggestionProvider;
    private View.OnClickListener searchSuggestionClick;
    private FilterSelectorView filters;
    private RecyclerView suggestionListView;
    /**
     * Starts true, so showContent keeps the suggestion list on screen until a results load is
     * requested.
     */
    private boolean fetchingSuggestions = true;
    /**
     * Stays true until the first query text change, and until then hideKeyboard does nothing.
     */
    private boolean beforeAnySortOfQueryEverMade = true;
    private List<EventFilter> filtersData;
    /**
     * Last text passed to search, including empty submits; onQueryTextChange skips fetching
     * suggestions when the new text equals it.
     */
    private String lastSearchedText;
    /**
     * Suggestions from the empty-query search provider; null until its first load, and used in
     * place of typed-text suggestions when the endpoint returns none.
     */
    private List<SearchSuggestion> defaultSuggestionsData;
    private List<SearchSuggestion> suggestionsData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty query yields the provider whose data carries the default suggestions and the
        // filter list.
        searchProvider = apiProvider.getSearchProvider("");
        suggestionProvider = apiProvider.getEndPointProvider(EndPointList.SEARCH_SUGGESTIONS);

        // Each row carries its SearchSuggestion as the tag of its text view, set in
        // onBindViewHolder; passing true to setQuery submits the value, so onQueryTextSubmit runs
        // the search.
        searchSuggestionClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectedQuery = ((SearchSuggestion) v.findViewById(R.id.text).getTag()).getValue();
                searchView.setQuery(selectedQuery, true);
            }
        };

        setTitleBarText("");
        analyticsWrapper.track(TrackableEvent.PAGE_SEARCH);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        // Both listeners are dropped here because onViewCreated registers them again when a view
        // is next created.
        searchProvider.removeApiProviderListener(this);
        suggestionProvider.removeApiProviderListener(this);
        super.onDestroyView();
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Suggestion responses reach onDataLoaded through this listener.
        suggestionProvider.addApiProviderListener(this);
        // The defaults survive in the field when the view is recreated, so the empty-query
        // provider is reloaded, with stale data invalidated first, only while they are still null.
        if (defaultSuggestionsData == null) {
            searchProvider.addApiProviderListener(this);
            searchProvider.invalidateData();
            searchProvider.loadData();
        }
        filters = (FilterSelectorView) view.findViewById(R.id.filters);
        suggestionListView = (RecyclerView) view.findViewById(R.id.suggestion_list_view);
        suggestionListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Dragging the results list closes the keyboard opened by the search box.
        RecyclerView.OnScrollListener closeKeyboardOnScroll = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    UiUtil.hideKeyboard(searchView);
                }
            }
        };
        listView.addOnScrollListener(closeKeyboardOnScroll);
        super.onViewCreated(view, savedInstanceState);
        // A fragment opened with preset filters goes straight to results; otherwise
        // fetchSuggestions runs last, so fetchingSuggestions ends up true and later loads keep the
        // suggestion list on screen.
        if (openedWithPreSelectedFilters()) {
            fetchingSuggestions = false;
            showContent();
        } else {
            showSuggestionsView();
            reloadData(false);
            fetchSuggestions("");
        }
    }

    /**
     * Runs for every registered provider and ends with showContent, whatever the source of the
     * data.
     */
    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);
        // Typed-text suggestions fall back to the defaults when the response holds none, so a null
        // list for an unmatched query keeps the default rows on screen.
        if (provider.getEndPoint() == EndPointList.SEARCH_SUGGESTIONS) {
            suggestionsData = ((SearchData) providerData).suggestions;
            setupSuggestions(suggestionsData != null ? suggestionsData : defaultSuggestionsData);
        }
        // The empty-query provider is needed only once: after its filters and defaults are stored,
        // the fragment stops listening to it.
        if (provider == searchProvider) {
            SearchData search = (SearchData) providerData;
            filtersData = search.filters;
            // On the first arrival of the defaults the empty-query suggestions are shown again
            // while the search box is still empty, because the earlier fetchSuggestions("") in
            // onViewCreated ran while defaultSuggestionsData was still null. With preselected
            // filters the suggestions are not shown, so they are only stored.
            if (defaultSuggestionsData == null && !openedWithPreSelectedFilters()
                    && UiUtil.isEmpty(searchView.getQuery())) {
                defaultSuggestionsData = search.suggestions;
                fetchSuggestions("");
            } else {
                defaultSuggestionsData = search.suggestions;
            }
            searchProvider.removeApiProviderListener(this);
        }
        showContent();
    }

    @Override
    protected void onDataLoadedOnUI() {
        // Collection analytics are sent only after the data reaches the UI.
        trackCollectionAnalytics();
    }

    @Override
    protected CollectionProvider getCollectionProvider() {
        // Built from the current query, so the base class loads results for whatever
        // getSearchQuery(true) returns.
        return apiProvider.getSearchProvider(getSearchQuery(true));
    }

    @Override
    protected void populateAnalytics(Map<String, Object> props) {
        super.populateAnalytics(props);
        props.put("collection_type", "search");
    }

    protected void showSuggestionsView() {
        swipeRefreshLayout.setVisibility(View.GONE);
        suggestionListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadNextPage() {
        // Paging means results are wanted, so the suggestion flag no longer controls showContent.
        fetchingSuggestions = false;
        super.loadNextPage();
    }

    /**
     * Each reload moves the listener from the old collection provider to the one for the current
     * query; a forced reload first cancels any running load and drops the cached data before
     * refreshData fetches.
     */
    @Override
    protected void onReloadData(boolean forceReload) {
        fetchingSuggestions = false;
        String query = getSearchQuery(true);
        collectionProvider.removeApiProviderListener(this);
        collectionProvider = apiProvider.getSearchProvider(query);
        if (forceReload) {
            collectionProvider.cancelLoading();
            collectionProvider.invalidateData();
        }
        collectionProvider.addApiProviderListener(this);
        collectionProvider.refreshData();
    }

    /**
     * Any pending suggestion request is cancelled, so the list follows the latest text rather than
     * an earlier request. Empty text shows the stored defaults, which setupSuggestions ignores
     * while they are still null; other text is trimmed and form-encoded, so " live music " becomes
     * "live+music".
     */
    private void fetchSuggestions(String text) {
        fetchingSuggestions = true;
        searchProvider.invalidateData();
        suggestionProvider.invalidateData();
        suggestionProvider.cancelLoading();
        if (UiUtil.isEmpty(text)) {
            setupSuggestions(defaultSuggestionsData);
        } else {
            try {
                suggestionProvider.loadData(URLEncoder.encode(text.trim(), "UTF-8"), false);
            } catch (UnsupportedEncodingException e) {
                Log.e(TAG, "Couldn't load suggestions ", e);
            }
        }
    }

    /**
     * Records even empty text; only non-empty text replaces the inherited query, hides the
     * suggestions and reloads, so an empty submit leaves the suggestion list up.
     */
    private void search(final String text) {
        lastSearchedText = text;
        if (!UiUtil.isEmpty(text)) {
            search = text;
            hideSuggestionView();
            reloadData(false);
        }
    }

    private void hideSuggestionView() {
        suggestionListView.setVisibility(View.GONE);
        swipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    private boolean openedWithPreSelectedFilters() {
        // Requires an arguments bundle; the presence of the key, not its value, decides the mode.
        return getArguments().containsKey("selectedFilters");
    }

    @Override
    protected boolean hasSwipeToRefresh() {
        // Pull-to-refresh is disabled while the suggestion list has replaced the results
        // container.
        return super.hasSwipeToRefresh() && swipeRefreshLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Creates the adapter on first use and afterwards swaps its list; a null list leaves the
     * current rows unchanged.
     */
    private void setupSuggestions(List<SearchSuggestion> suggestionsData) {
        if (suggestionsData != null) {
            if (suggestionListView.getAdapter() == null) {
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(suggestionsData, searchSuggestionClick);
                suggestionListView.setAdapter(suggestionAdapter);
            } else {
                ((SuggestionAdapter) suggestionListView.getAdapter()).refreshData(suggestionsData);
            }
        }
    }

    @Override
    public void onCheckChanged(CheckBox view) {
        // A filter toggle re-runs the query currently in the box, then refreshes the filter
        // selector from the stored filter list.
        search(searchView.getQuery().toString());
        filters.set(filtersData, true);
    }

    /**
     * Shows either the search results or the suggestion list, depending on whether suggestions are being fetched.
     */
    public void showContent() {
        if (!fetchingSuggestions) {
            Log.d(TAG, "Showing event content");
            hideSuggestionView();
            hideKeyboard();
            showFilters();
        } else {
            Log.d(TAG, "Showing suggestions");
            showSuggestionsView();
            // Only an empty box triggers this, since typed text already has its own suggestion
            // request from onQueryTextChange.
            if (UiUtil.isEmpty(searchView.getQuery())) {
                fetchSuggestions("");
            }
        }
    }

    private void hideKeyboard() {
        // Leaves the keyboard alone on a display that no typing has preceded.
        if (!beforeAnySortOfQueryEverMade) {
            UiUtil.hideKeyboard(searchView);
        }
    }

    @Override
    protected View onCreateCustomToolbarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Other methods read this view's query, so they rely on it having been created here first.
        searchView = (SearchView) inflater.inflate(R.layout.toolbar_search, container, false);
        styleSearchView(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Skips the request when the text equals the last submitted query: after "jazz" is
                // submitted, a change event carrying "jazz" does not set fetchingSuggestions and
                // switch the screen back to suggestions.
                if (TextUtils.isEmpty(lastSearchedText) || !lastSearchedText.equals(query)) {
                    fetchSuggestions(query);
                }
                // Typing hides the filter toolbar and the floating menu, and showContent brings
                // them back when results are shown; requestLayout asks the toolbar to lay out
                // again after its visibility change.
                if (!TextUtils.isEmpty(query)) {
                    hideFiltersWhileTyping();
                    extendedToolbar.requestLayout();
                }
                beforeAnySortOfQueryEverMade = false;
                return true;
            }
        });
        return searchView;
    }

    private void styleSearchView(SearchView searchView) {
        // Looks up the platform SearchView's inner views by their framework resource names, to
        // restyle the text field, the plate behind it and the clear button.
        int searchEditTextId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        int searchCloseBtnId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_close_btn", null, null);

        EditText searchEditText = (EditText) searchView.findViewById(searchEditTextId);
        searchEditText.setTextColor(ContextCompat.getColor(getContext(), R.color.YWhite));
        searchEditText.setHintTextColor(ContextCompat.getColor(getContext(), R.color.YWhite));
        View searchPlate = searchView.findViewById(searchPlateId);
        searchPlate.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        ImageView clearButton = (ImageView) searchView.findViewById(searchCloseBtnId);
        clearButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.search_clear));
    }

    private void hideFiltersWhileTyping() {
        extendedToolbar.setVisibility(View.GONE);
        hideFabMenu();
    }

    private void showFilters() {
        extendedToolbar.setVisibility(View.VISIBLE);
        showFabMenu();
    }

    /**
     * Keeps a reference to the given list rather than a copy, so the item count and binding follow
     * whatever list refreshData last set.
     */
    private static class SuggestionAdapter extends RecyclerView.Adapter {
        List<SearchSuggestion> data;
        View.OnClickListener onClickListener;

        public SuggestionAdapter(List<SearchSuggestion> searchSuggestions, View.OnClickListener onClickListener) {
            data = searchSuggestions;
            this.onClickListener = onClickListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.list_search_suggestion, parent, false),
                onClickListener);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            SearchSuggestion suggestion = data.get(position);
            vh.label.setText(suggestion.getLabel());
            // The row click listener reads this tag back through R.id.text, which is this label.
            vh.label.setTag(suggestion);
            vh.categoryIcon.setImageUrl(suggestion.getIcon(), true);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        public void refreshData(List<SearchSuggestion> suggestionsData) {
            data = suggestionsData;
            // Redraws every row, since the new list may differ in length and order.
            notifyDataSetChanged();
        }

        private static class ViewHolder extends RecyclerView.ViewHolder {
            TextView label;
            NetworkImageView categoryIcon;

            /**
             * The same listener serves every row and tells the rows apart through the label's tag.
             */
            public ViewHolder(View layout, View.OnClickListener onClickListener) {
                super(layout);
                label = (TextView) layout.findViewById(R.id.text);
                categoryIcon = (NetworkImageView) layout.findViewById(R.id.category_icon);
                layout.setOnClickListener(onClickListener);
            }
        }
    }
}
