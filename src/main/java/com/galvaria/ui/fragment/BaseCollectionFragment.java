/*
 * An abstract screen that shows a paged list of event groups in a RecyclerView, with
 * swipe-to-refresh, filter checkboxes in an extended toolbar, a floating sort menu and a map child
 * fragment that can be toggled on and off. onViewCreated gets the provider from the subclass,
 * registers as its listener and calls reloadData; the provider's onDataLoaded callback leads to
 * showData. showData rebuilds the adapter, the map points, the filters and the sort menu only when
 * the provider's loaded time differs from dataLoadedTime, and it restores the scroll position
 * afterwards. Filter and sort choices are written into selectedFilters, which getFilterUrlParams
 * and getSearchQuery turn into a query string. eventOnlyItems is shared with the map fragment.
 * onCreate must run before the view callbacks, because it sets up the arguments, the dislike
 * provider and that map.
 */
package com.galvaria.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.maps.model.LatLng;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.CollectionProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionListData;
import com.galvaria.data.EventGroupData;
import com.galvaria.permissions.PermissionRequestCallback;
import com.galvaria.permissions.PermissionState;
import com.galvaria.permissions.PermissionsHelper;
import com.galvaria.proto.EventFilter;
import com.galvaria.proto.TextBlock;
import com.galvaria.proto.filters.Sorting;
import com.galvaria.proto.filters.SortingOption;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.collection.CollectionAdapter;
import com.galvaria.ui.collection.EventItem;
import com.galvaria.ui.favourites.FavouritesListener;
import com.galvaria.ui.util.FABHelper;
import com.galvaria.ui.widget.CheckBox;
import com.galvaria.ui.widget.FilterSelectorView;
import com.galvaria.ui.widget.recyclerview.StickyHeaderDecorator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Subclasses supply the data source through getCollectionProvider and are told through
 * onDataLoadedOnUI after each rebuild. They can change behaviour by overriding hasSwipeToRefresh,
 * shouldShowFabMenu, containEventsInCard, getPreloadReach, provideCollectionAdapter and
 * populateAnalytics.
 */
public abstract class BaseCollectionFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, FavouritesListener {
    /**
     * Argument key for a serialized HashMap from filter key to selected values, read in onCreate.
     */
    public static final String KEY_SELECTED_FILTERS = "selectedFilters";

    /**
     * Added to the query only when getSearchQuery is asked for a paged request.
     */
    private static final String PAGE_SIZE = "page_size=30";
    /**
     * The chosen sort value is stored under this key inside selectedFilters, so it is sent as an
     * ordinary filter parameter.
     */
    private static final String SORT_BY_KEY = "sort_by";
    /**
     * Request code for ConnectionLostFragment; onActivityResult finishes this fragment when that
     * request comes back cancelled.
     */
    private static final int REQ_CONNECTION_LOST = 300;

    protected CollectionProvider collectionProvider;
    protected CollectionAdapter adapter;

    private LinearLayoutManager layoutManager;

    protected RecyclerView listView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared on the first scroll state change by the listener set in onResume; read through
     * isFanInEnabled.
     */
    protected boolean fanInEnabled;
    protected String search;
    /**
     * Null when the argument is absent, which getFilterUrlParams treats as no filters; it also
     * carries the sort value under SORT_BY_KEY.
     */
    protected HashMap<String, Set<String>> selectedFilters;
    private FilterSelectorView filters;
    /**
     * Colour used for both colour arguments of setTitleBarText; replaced in onCreateView by the
     * "titleColour" argument or the default toolbar colour.
     */
    private int titleColour = 0;
    /**
     * Provider loaded time of the data last rendered by showData. Setting it to 0 forces the next
     * showData to rebuild, unless the provider also reports 0.
     */
    private long dataLoadedTime;
    /**
     * True only until the first onStart.
     */
    private boolean hasEnterAnimation = true;
    /**
     * Header drawable chosen by the current sort option, or -1 before any is known; it is passed
     * into each new adapter so a rebuild keeps the header.
     */
    private int currentHeaderDrawable = -1;

    @Override
    public boolean hasEnterAnimation() {
        return hasEnterAnimation;
    }

    public boolean isFanInEnabled() {
        return fanInEnabled;
    }

    protected boolean hasSwipeToRefresh() {
        return true;
    }

    /**
     * Defaults to hasSwipeToRefresh(). When false, updatePullToRefresh does nothing and the colour
     * scheme is not applied.
     */
    protected boolean showsSwipeToRefreshOnLoad() {
        return hasSwipeToRefresh();
    }

    protected int getPreloadReach() {
        return CollectionAdapter.DEFAULT_PRELOAD_REACH;
    }

    public void loadNextPage() {
        collectionProvider.loadNextPage();
    }

    /**
     * Calls deletePending on the adapter first, then forces a reload, which cancels any load in
     * progress and invalidates the cached data.
     */
    @Override
    public void onRefresh() {
        deletePending();
        reloadData(true);
    }

    /**
     * Any later onStart still sets the flag to false, so hasEnterAnimation reports true only for
     * the first start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (fabMenu != null) {
            FABHelper.createCustomAnimation(fabMenu);
        }
        hasEnterAnimation = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dislike provider is created here but only gets this fragment as a listener in
        // deleteEvent.
        eventDislikeProvider = apiProvider.getEndPointProvider(EndPointList.DISLIKE_EVENT);
        // getArguments() must not be null here; "search" itself may be null, and the title and
        // query code both handle that case.
        search = getArguments().getString("search");
        //noinspection unchecked
        selectedFilters = (HashMap<String, Set<String>>) getArguments().getSerializable(KEY_SELECTED_FILTERS);
        // Created before any view callback, because setupMapMenuItem and showData read and clear
        // this map.
        eventOnlyItems = new ArrayMap<>();
    }

    /**
     * Final so that every reload, whatever onReloadData does, is followed by an update of the
     * refresh indicator.
     */
    protected final void reloadData(boolean forceReload) {
        onReloadData(forceReload);
        updatePullToRefresh();
    }

    /**
     * With forceReload, the load in progress is cancelled and the data invalidated, so
     * hasValidData is false and refreshData starts a new request. Otherwise cached valid data is
     * delivered at once through onDataLoaded, as if it had just arrived; the cast relies on the
     * provider also being an EndPointProvider.
     */
    protected void onReloadData(boolean forceReload) {
        if (forceReload) {
            collectionProvider.cancelLoading();
            collectionProvider.invalidateData();
        }

        if (!collectionProvider.hasValidData()) {
            collectionProvider.refreshData();
        } else {
            onDataLoaded((EndPointProvider) collectionProvider, collectionProvider.getCollectionListData());
        }
    }

    /**
     * The FAB menu is looked up in the activity, not in this view, so it can be null; every later
     * use of it checks for that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = onInflateView(inflater, container);

        likeHandler = new LikeHandler(loadingDialog, analyticsWrapper, this);
        listView = (RecyclerView) v.findViewById(R.id.listView);
        fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.sort_by_fab);

        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        // A cache size of 0 keeps no off-screen rows in the RecyclerView's view cache.
        listView.setItemViewCacheSize(0);

        titleColour = getArguments().getInt("titleColour", defaultToolbarColour);
        // The title starts empty and is replaced by showData once data with a title, or a search
        // term, is available.
        setTitleBarText("", true, titleColour, titleColour, false);

        return v;
    }

    /**
     * Subclasses may return another layout, but it must still contain R.id.listView and
     * R.id.swipe_refresh, because onCreateView and onViewCreated look both up.
     */
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_collection, container, false);
    }

    @Override
    protected View onCreateExtendedToolbar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.use_case_selector, container, false);
        // showData and the filter callbacks use this reference.
        filters = (FilterSelectorView) v.findViewById(R.id.filters);
        return v;
    }

    /**
     * The provider is obtained and this fragment registered as its listener before reloadData, so
     * the result of refreshData reaches onDataLoaded or onDataLoadedError.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);

        listView.addItemDecoration(new StickyHeaderDecorator());

        // The colour scheme is applied whenever the spinner can appear on load, even if
        // pull-to-refresh itself is disabled below.
        if (showsSwipeToRefreshOnLoad()) {
            setSwipeRefreshColorScheme(swipeRefreshLayout);
        }

        if (hasSwipeToRefresh()) {
            swipeRefreshLayout.setOnRefreshListener(this);
        } else {
            swipeRefreshLayout.setEnabled(false);
        }

        collectionProvider = getCollectionProvider();
        collectionProvider.addApiProviderListener(this);

        reloadData(false);
    }

    /**
     * Unregisters from both providers and closes the like handler, which was created in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        eventDislikeProvider.removeApiProviderListener(this);
        collectionProvider.removeApiProviderListener(this);
        likeHandler.close();
    }

    private LikeHandler likeHandler;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The item starts hidden or shown according to eventOnlyItems, through setupMapMenuItem;
        // it is visible only when some events have a location.
        mapMenuItem = menu.add(Menu.FIRST, R.id.menu_item_switch_to_map, Menu.NONE, R.string.btn_map);
        setupMapMenuItem();
        MenuItemCompat.setShowAsAction(mapMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Toggles between list and map. Opening the map hides the FAB menu, asks for another page so
     * more points can appear, and gives the new map fragment the current points and loading state.
     * Closing goes through hideMap. In both cases the icon is updated and a page view is tracked,
     * as PAGE_MAP only when the map is now showing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_item_switch_to_map) {
            if (mapFragment == null) {
                hideFabMenu();
                // try to force loading next page, when user clicks on map
                collectionProvider.loadNextPage();
                mapFragment = new CollectionMapFragment();
                mapFragment.setEvents(eventOnlyItems, textBlockWarning, collectionProvider.isLoading());
                showMap();
            } else {
                hideMap();
            }
            setupMapMenuItem();
            trackCollectionAnalytics();
            res = true;
        }
        return res;
    }

    /**
     * When this fragment becomes the top one again with the list showing, the cached data is
     * reloaded and re-rendered. showData skips the rebuild if the loaded time has not changed.
     */
    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);
        // on next fragment popping, refresh content
        if (isTopFragment() && mapFragment == null) {
            reloadData(false);
            showData();
        }
    }

    /**
     * Back closes the map first; only when the list is showing does the base class handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean handled;
        if (mapFragment != null) {
            hideMap();
            setupMapMenuItem();
            trackCollectionAnalytics();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    private MenuItem mapMenuItem;
    private CollectionMapFragment mapFragment;
    private TextBlock textBlockWarning;
    private Map<LatLng, List<EventGroupData>> eventOnlyItems;

    /**
     * The icon shows the list icon while the map is open and the map pin otherwise.
     */
    private void setupMapMenuItem() {
        if (mapMenuItem != null) {
            mapMenuItem.setVisible(eventOnlyItems.size() > 0);
            mapMenuItem.setIcon(mapFragment == null ? R.drawable.menu_map_pin : R.drawable.collection_list);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each stop resets the status bar to R.color.status_red and flushes pending deletions.
        fragmentLauncher.setStatusBarColour(R.color.status_red);
        deletePending();
    }

    @Nullable
    private FloatingActionMenu fabMenu;

    /**
     * All four conditions must hold: the menu exists, the map is closed, sort options have
     * arrived, and the subclass allows the menu.
     */
    protected final void showFabMenu() {
        if (fabMenu != null && mapFragment == null && fabMenuIsInitialised &&
                shouldShowFabMenu()) {
            fabMenu.showMenuButton(true);
        }
    }

    protected boolean shouldShowFabMenu() {
        return true;
    }

    protected final void hideFabMenu() {
        if (fabMenu != null) {
            fabMenu.hideMenuButton(true);
        }
    }

    /**
     * Set by updateFabMenuWithSorting only when the data carries at least one sort option.
     */
    private boolean fabMenuIsInitialised = false;

    /**
     * The scroll listener exists only between onResume and onPause. Any scroll state change turns
     * fan-in off, and starting a drag flushes pending deletions.
     */
    @Override
    public void onResume() {
        super.onResume();
        showFabMenu();

        listView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                fanInEnabled = false;
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    deletePending();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The running vertical scroll total lives on the adapter, and showData copies it
                // into each new adapter.
                adapter.scrollY += dy;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        listView.setOnScrollListener(null);
    }

    /**
     * Only the collection provider leads to rendering; other providers such as the dislike
     * endpoint stop at the base class.
     */
    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);
        if (collectionProvider == provider) {
            if (mapFragment!=null) {
                // keep loading further pages while the map is shown
                collectionProvider.loadNextPage();
            }
            showData();
        }
    }

    /**
     * An error with nothing to show opens ConnectionLostFragment for a result, but only when this
     * fragment is on top. An error while items are already shown goes to the base class, so the
     * list stays visible.
     */
    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
        if (provider == collectionProvider) {
            CollectionListData data = collectionProvider.getCollectionListData();
            if (data == null || data.items.isEmpty()) {
                if (isTopFragment()) {
                    startFragmentForResult(BaseCollectionFragment.this, REQ_CONNECTION_LOST, ConnectionLostFragment.class, null);
                }
            } else {
                super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
            }
            updatePullToRefresh();
        } else {
            super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
        }
    }

    /**
     * Only a cancelled result from the connection-lost screen closes this fragment; other results
     * leave it as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_CANCELED && requestCode == REQ_CONNECTION_LOST) {
            finish(Activity.RESULT_CANCELED);
        }
    }

    /**
     * Clearing dataLoadedTime makes showData rebuild even though the data is the same, so
     * setupRows gets the new display width and height.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dataLoadedTime = 0;
        showData();
    }

    /**
     * With valid new data, this rebuilds the map points, the title, the adapter, the filters and
     * the sort menu, then restores the scroll position. With invalid data, it clears the list only
     * when there is no data at all and then starts a load. Both paths end by updating the refresh
     * indicator.
     */
    private void showData() {
        if (collectionProvider.hasValidData()) {
            if (dataLoadedTime != collectionProvider.getLoadedTime()) {
                dataLoadedTime = collectionProvider.getLoadedTime();
                // Records the first visible item and its top pixel offset, because setting a new
                // adapter resets the scroll. For example, item 5 with its top at -40 is restored
                // through scrollToPositionWithOffset(5, -40).
                int itemListPosition = layoutManager.findFirstVisibleItemPosition();
                int offset = 0;
                for (int i = 0; i < listView.getChildCount(); i++) {
                    View child = listView.getChildAt(i);
                    if (listView.getChildPosition(child) == itemListPosition) {
                        offset = child.getTop();
                        break;
                    }
                }

                CollectionListData data = collectionProvider.getCollectionListData();
                // update the events shown on the map
                eventOnlyItems.clear();
                textBlockWarning = CollectionMapFragment.getOnlyEvents(data.items, eventOnlyItems);
                setupMapMenuItem();
                if (mapFragment!=null) {
                    mapFragment.setEvents(eventOnlyItems, textBlockWarning, collectionProvider.isLoading());
                }

                // Falls back to the search term when the collection has no title.
                String title = data.title == null ? search : data.title;
                setTitleBarText(title, true, titleColour, titleColour, false);
                // A new adapter is built on every rebuild; only scrollY and the header drawable
                // are carried over from the old one.
                int savedScrollY = adapter != null ? adapter.scrollY : 0;
                adapter = provideCollectionAdapter(this, listView, layoutManager, data,
                        collectionProvider.getCollectionUrl(), likeHandler, getPreloadReach(), containEventsInCard(), currentHeaderDrawable);
                adapter.scrollY = savedScrollY;

                int widthPx = getResources().getDisplayMetrics().widthPixels;
                int heightPx = getResources().getDisplayMetrics().heightPixels;
                adapter.setupRows(widthPx, heightPx);

                listView.setAdapter(adapter);
                filters.set(data.filters);
                // The filter view's selection does not contain the sort value, so it is added back
                // here before the reload; otherwise a filter change would drop the chosen sort.
                filters.setChangedListener(new CheckBox.OnCheckedChangedListener() {
                    @Override
                    public void onCheckChanged(CheckBox view) {
                        selectedFilters = filters.getSelectedFilters();
                        if (!TextUtils.isEmpty(selectedSortingOption)) {
                            selectedFilters.put(SORT_BY_KEY, createHashSetWith(selectedSortingOption));
                        }
                        reloadData(false);
                        showData();
                    }
                });

                // Must run after the adapter is assigned, because selecting a sorted option calls
                // adapter.setHeaderDrawableRes.
                updateFabMenuWithSorting(data.sorting);
                
                layoutManager.scrollToPositionWithOffset(itemListPosition, offset);
                onDataLoadedOnUI();
            }
        } else {
            // Stale items stay on screen while new data loads; the list is emptied only when the
            // provider has no data at all.
            if (collectionProvider.getCollectionListData() == null) {
                listView.setAdapter(null);
            }
            reloadData(false);
        }
        updatePullToRefresh();
    }

    /**
     * Hook for subclasses that need another adapter type; the default builds a CollectionAdapter
     * from the same arguments.
     */
    @NonNull
    protected CollectionAdapter provideCollectionAdapter(BaseCollectionFragment fragment,
                                                         RecyclerView listView,
                                                   LinearLayoutManager layoutManager,
                                                   CollectionListData data, String collectionUrl,
                                                   LikeHandler likeHandler, int preloadItemsReach,
                                                   boolean containInCard, int headerDrawableRes) {
        return new CollectionAdapter(fragment, listView, layoutManager, data, collectionUrl,
                likeHandler, preloadItemsReach, containInCard, headerDrawableRes);
    }


    /**
     * Removes and rebuilds all sort buttons on each call. Unselected options get a click that may
     * ask for location permission first and then calls changeSelectedSortBy. The selected option
     * is tinted with its own colour, only closes the menu when clicked, and sets the list header
     * drawable. With no options, the menu is marked as not initialised and hidden.
     */
    private void updateFabMenuWithSorting(Sorting sortingOptions) {
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();

            if (sortingOptions != null && sortingOptions.getOptions() != null
                 && !sortingOptions.getOptions().isEmpty() ) {

                fabMenuIsInitialised = true;
                showFabMenu();

                for (final SortingOption sortingOption : sortingOptions.getOptions()) {
                    if (!sortingOption.isSelected()) {
                        FloatingActionButton fab = (FloatingActionButton) getLayoutInflater(null).inflate(R.layout.menu_fab_small, fabMenu, false);
                        fab.setImageDrawable(getResources().getDrawable(FABHelper.getDrawableResFromId(sortingOption.getId(), false)));
                        fab.setLabelText(sortingOption.getLabel());
                        fabMenu.addMenuButton(fab);

                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // Only options that need location, on a device where fine location
                                // is not yet granted, go through the permission request; all
                                // others are applied at once.
                                if (sortingOption.requiresLocation() && !PermissionsHelper.isPermissionEnabled(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                                    PermissionsHelper.forPermission(Manifest.permission.ACCESS_FINE_LOCATION, fragmentLauncher)
                                            .withNeverAskRationale(R.layout.permission_dialog_never_ask_rationale_location)
                                            .withCallback(new PermissionRequestCallback() {
                                                @Override
                                                public void onPermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
                                                    // Acts only on a result for exactly the one
                                                    // permission that was requested.
                                                    if (permissions.length == 1 && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                                                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                                            // GeoLocation instance to listen updates
                                                            YPlanApplication.getInstance().getGeoLocation().requestLocationUpdates();

                                                            analyticsWrapper.track()
                                                                    .withKeyValue("permission", Manifest.permission.ACCESS_FINE_LOCATION)
                                                                    .withEvent(TrackableEvent.PERMISSION_GRANTED);
                                                            changeSelectedSortBy(v, sortingOption);
                                                        } else {
                                                            analyticsWrapper.track()
                                                                    .withKeyValue("permission", Manifest.permission.ACCESS_FINE_LOCATION)
                                                                    .withEvent(TrackableEvent.PERMISSION_DENIED);

                                                            // When the user has chosen never to be asked again,
                                                            // the rationale dialog is shown instead of just
                                                            // closing the menu.
                                                            if (PermissionsHelper.verify(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PermissionState.NEVER_ASK) {
                                                                PermissionsHelper.showNeverAskRationale(getActivity(), R.layout.permission_dialog_never_ask_rationale_location);
                                                            } else {
                                                                // No permission again! Hide menu.
                                                                fabMenu.close(true);
                                                            }
                                                        }
                                                    }
                                                }
                                            }).request();
                                } else {
                                    changeSelectedSortBy(v, sortingOption);
                                }
                            }
                        });
                    } else {
                        FloatingActionButton fab = (FloatingActionButton) getLayoutInflater(null).inflate(R.layout.menu_fab_small, fabMenu, false);
                        fab.setImageDrawable(getResources().getDrawable(FABHelper.getDrawableResFromId(sortingOption.getId(), true)));
                        int normalColor = FABHelper.getColourResFromId(sortingOption.getId());
                        fab.setColorNormalResId(normalColor);
                        fab.setColorPressedResId(normalColor);
                        fab.setColorRippleResId(R.color.a20_black);
                        fab.setLabelText(sortingOption.getLabel());
                        fabMenu.addMenuButton(fab);

                        fab.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fabMenu.close(true);
                            }
                        });

                        // The FAB library keeps the label view as a tag under R.id.fab_label. The
                        // background is mutated before tinting so the colour filter does not
                        // change other users of the same drawable.
                        TextView tv = (TextView) fab.getTag(R.id.fab_label);
                        if (tv != null) {
                            Drawable bg = getResources().getDrawable(R.drawable.fab_label_background).mutate();
                            bg.setColorFilter(getResources().getColor(normalColor), PorterDuff.Mode.MULTIPLY);
                            tv.setBackground(bg);
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }

                        // The selected option decides the header drawable on every rebuild, so it
                        // also updates currentHeaderDrawable for later adapters.
                        currentHeaderDrawable = FABHelper.getHeaderDrawableResFromId(sortingOption.getId());
                        adapter.setHeaderDrawableRes(currentHeaderDrawable);
                    }
                }
            } else {
                fabMenuIsInitialised = false;
                hideFabMenu();
            }
        }
    }

    /**
     * Value of the last sort option picked through the FAB menu; null or empty means no sort
     * parameter is sent.
     */
    private String selectedSortingOption = null;

    /**
     * Closes the menu and switches the header at once, but changes the filters and reloads 200 ms
     * later, through the clicked view's handler. An empty option value removes sort_by, so the
     * server default applies.
     */
    private void changeSelectedSortBy(View v, final SortingOption sortingOption) {
        if (fabMenu != null) {
            fabMenu.close(true);
        }

        currentHeaderDrawable = FABHelper.getHeaderDrawableResFromId(sortingOption.getId());
        adapter.setHeaderDrawableRes(currentHeaderDrawable);

        // Apply the new sorting and reload after a short delay.
        v.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectedFilters = filters.getSelectedFilters();
                selectedSortingOption = sortingOption.getValue();
                if (TextUtils.isEmpty(selectedSortingOption)) {
                    selectedFilters.remove(SORT_BY_KEY);
                } else {
                    selectedFilters.put(SORT_BY_KEY, createHashSetWith(sortingOption.getValue()));
                }
                reloadData(false);
                showData();
            }
        }, 200);
    }

    /**
     * Builds a mutable set, so the result can be put into selectedFilters next to sets taken from
     * the filter view.
     */
    private Set<String> createHashSetWith(String... values) {
        HashSet<String> hashSet = new HashSet<>();
        Collections.addAll(hashSet, values);
        return hashSet;
    }

    private EndPointProvider eventDislikeProvider;

    protected boolean containEventsInCard() {
        return false;
    }

    /**
     * Shows the spinner while the provider is loading or is not ready to load. Before the root
     * view has a measured width, the change is posted so it runs after layout. While loading, the
     * map is also given the current points and loading flag.
     */
    private void updatePullToRefresh(){
        if (showsSwipeToRefreshOnLoad()) {
            boolean showLoading = collectionProvider != null &&
                    (collectionProvider.isLoading() || !collectionProvider.isReadyToLoad());
            if (getView() != null && getView().getMeasuredWidth() > 0) {
                swipeRefreshLayout.setRefreshing(showLoading);
            } else {
                final boolean loadingNow = showLoading;
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(loadingNow);
                    }
                });
            }
            if (mapFragment!=null && showLoading) {
                mapFragment.setEvents(eventOnlyItems, textBlockWarning, collectionProvider.isLoading());
            }
        }
    }

    /**
     * Posts the event group's resource URI to the dislike endpoint and registers for its response;
     * that listener is removed again in onDestroyView.
     */
    public void deleteEvent(EventGroupData eventGroupData) {
        eventDislikeProvider.addApiProviderListener(this);

        HashMap<String, String> msg = new HashMap<>();
        msg.put("event_group", eventGroupData.resourceUri);
        eventDislikeProvider.postData(msg);

        // event analytics
        analyticsWrapper.trackEvent(TrackableEvent.EventAction.EVENT_DISLIKE, null, eventGroupData, null, new EventSource("Collection"));
    }

    public void deletePending() {
        if (adapter != null) {
            adapter.deletePending();
        }
    }

    /**
     * Encodes the trimmed search term as "term=...", for example "  jazz bar " becomes
     * "term=jazz+bar". UiUtil.concatenate then combines it with the filter parameters and, for
     * paged requests, page_size=30. Any non-empty result gets a leading "?". If the encoding
     * fails, the result is an empty string.
     */
    protected String getSearchQuery(boolean isPaged) {
        String result;
        try {
            String filtersQuery = getFilterUrlParams();
            String searchQuery = UiUtil.isEmpty(search) ? "" : "term=" + URLEncoder.encode(search.trim(), "UTF-8");
            String query = UiUtil.concatenate("&", searchQuery, filtersQuery, isPaged ? PAGE_SIZE : "");
            result = UiUtil.isEmpty(query) ? "" : "?" + query;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    /**
     * Writes one key=value pair per filter, joined by "&". Each value is the set joined by commas
     * and then URL-encoded, so key "price" with {"0","2"} gives "price=0%2C2". The order of the
     * pairs follows HashMap iteration order.
     */
    protected String getFilterUrlParams() {
        String result;
        if (selectedFilters == null) {
            result = "";
        } else {
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<String, Set<String>> filter : selectedFilters.entrySet()) {
                if (builder.length() > 0) {
                    builder.append("&");
                }
                Set<String> stringSet = filter.getValue();
                try {
                    builder.append(filter.getKey())
                            .append("=")
                            .append(URLEncoder.encode(createStringFromHashSet(stringSet), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    Timber.e(e, "Failed to encore filter URL params");
                }
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Puts the comma before every element except the first; an empty set gives "".
     */
    private String createStringFromHashSet(Set<String> set) {
        StringBuilder stringBuilder = new StringBuilder();
        String prefix = "";
        for (String s : set) {
            stringBuilder.append(prefix);
            prefix = ",";
            stringBuilder.append(s);
        }
        return stringBuilder.toString();
    }

    /**
     * Builds the page-view properties from the current data. Each filter defined by the data first
     * gets "Show All", then every selected filter overwrites its key. The sort value is reported
     * as "default" when none is chosen. The subclass may add more properties before the event is
     * sent.
     */
    protected void trackCollectionAnalytics() {
        CollectionListData data = collectionProvider.getCollectionListData();
        if (data != null) {
            Map<String, Object> props = new HashMap<>();

            // add collection uri
            if (data.resourceUri != null) {
                props.put("collection_id", data.resourceUri);
            }
            // add title
            String title = data.title == null ? search : data.title;
            props.put("title", title);

            if (filters != null) {
                if (filters.getSelectedFilters() != null) {
                    for (EventFilter protoFilter : data.filters) {
                        props.put(protoFilter.getKey(), "Show All");
                    }
                    for (Map.Entry<String, Set<String>> filter : filters.getSelectedFilters().entrySet()) {
                        if ("filter_price".equals(filter.getKey())) {
                            // Works on the set's string form, replacing each digit character; for
                            // example "[0, 2]" becomes "[free, affordable]".
                            String val = filter.getValue().toString().replaceAll("0", "free").replaceAll("1", "budget").replaceAll("2", "affordable").replaceAll("3", "premium");
                            props.put("filter_price", val);
                        } else {
                            props.put(filter.getKey(), filter.getValue());
                        }
                    }

                    if (!TextUtils.isEmpty(selectedSortingOption)) {
                        props.put(SORT_BY_KEY, selectedSortingOption);
                    } else {
                        props.put(SORT_BY_KEY, "default");
                    }
                }
            }

            if (UiUtil.getTrimmedLength(search) > 0) {
                props.put("search_query", search);
            }

            // A "searchQuery" argument marks the collection as reached through a suggestion, and
            // the raw text is reported with it.
            String rawQuery = getArguments().getString("searchQuery");
            if (rawQuery != null) {
                props.put("suggested", true);
                props.put("raw_query", rawQuery);
            }

            props.put("api_request", getCollectionProvider().getLastReqUri());

            populateAnalytics(props);
            TrackableEvent event = TrackableEvent.PAGE_COLLECTION_OTHER;
            if (mapFragment != null) {
                event = TrackableEvent.PAGE_MAP;
            }

            Timber.v("Tracking collection %s", data.resourceUri);

            analyticsWrapper.track(event, props);
        }
    }

    /**
     * Empty hook, called just before tracking, so subclasses can add properties.
     */
    protected void populateAnalytics(Map<String, Object> props) {

    }

    protected abstract CollectionProvider getCollectionProvider();
    protected abstract void onDataLoadedOnUI();

    @Override
    public void onFavouriteRemoved(EventItem event) {
        // Allow subclasses to override this.
    }

    @Override
    public void onFavouriteRemoveUndone() {
        // Allow subclasses to override this.
    }

    /**
     * Opens MainActivity with a "tabToOpen" extra instead of showing favourites inside this
     * screen.
     */
    @Override
    public void onViewFavouritesClicked(EventGroupData event) {
        Bundle data = new Bundle();
        data.putInt("tabToOpen", 1);
        startActivity(MainActivity.class, data);
    }

    /**
     * Clearing the scroll flags keeps the toolbar in place while the map fills the R.id.map
     * container.
     */
    private void showMap() {
        // no scroll flags while the map is shown
        setAppBarScrollFlags(0);
        getChildFragmentManager().beginTransaction().replace(R.id.map, mapFragment).commit();
    }

    /**
     * Restores scroll-and-enter-always for the list, removes the map, and must clear mapFragment
     * before showFabMenu, which refuses to show the menu while a map is set.
     */
    private void hideMap() {
        setAppBarScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL |
                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS);
        getChildFragmentManager().beginTransaction().remove(mapFragment).commit();
        mapFragment = null;
        showFabMenu();
    }

    /**
     * The toolbar comes from the activity, and its layout params must be AppBarLayout.LayoutParams
     * for the cast to succeed.
     */
    private void setAppBarScrollFlags(int flags) {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        params.setScrollFlags(flags);
    }
}
