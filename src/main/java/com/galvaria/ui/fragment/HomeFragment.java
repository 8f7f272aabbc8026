/*
 * Shows the home collection feed and can pop a toast with the customer's credit balance near the
 * top of the screen after the feed or device data loads. The list, adapter and analytics come from
 * BaseCollectionFragment hooks: getCollectionProvider supplies the home provider and
 * provideCollectionAdapter supplies a HomeAdapter. The device provider is fetched in onCreate, and
 * this fragment listens to it only between onStart and onStop, so its onDataLoaded callbacks
 * re-run updateTitleBar. updateTitleBar posts ShowCreditBalanceRunnable. The runnable shows the
 * toast, or refreshes device data when that data is not valid yet and waits for the next callback.
 */
package com.galvaria.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvaria.R;
import com.galvaria.api.CollectionProvider;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionItemData;
import com.galvaria.data.CollectionListData;
import com.galvaria.model.ShareCodeModel;
import com.galvaria.proto.Session;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.FabButtonHolder;
import com.galvaria.ui.TabPage;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.collection.CollectionAdapter;
import com.galvaria.ui.collection.HomeAdapter;

import java.text.NumberFormat;

import timber.log.Timber;

public class HomeFragment extends BaseCollectionFragment implements TabPage {

    /**
     * Device endpoint provider; its data must be valid before the credit toast is shown.
     */
    private EndPointProvider deviceProvider;
    /**
     * Last credit amount shown in a toast. It starts at 0.0, so the first positive balance is
     * shown and an unchanged balance is not shown again.
     */
    private double creditBalance;
    /**
     * A single instance, so removeCallbacks in updateTitleBar can cancel an earlier post of this
     * same runnable.
     */
    private Runnable showCreditBalanceRunnable = new ShowCreditBalanceRunnable();

    public static HomeFragment newInstance() {
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(new Bundle());
        return homeFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);
        // Requests device data early so that it is more likely to be valid when the runnable
        // checks it.
        deviceProvider.refreshData();
        setHasOptionsMenu(true);
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Re-evaluates the search button on every scroll step, because its visibility depends on
        // the first visible row.
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                refreshFabSearchVisibility();
            }
        });

        return view;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    protected boolean shouldShowFabMenu() {
        return false;
    }

    @Override
    public void refreshPage() {
        reloadData(true);
    }

    @Override
    public void trackPageVisited() {
        Timber.v("Tracking Home use cases...");
        trackCollectionAnalytics();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_search) {
            startFragment(SearchFragment.class, null);
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Shows the activity's floating button once the list is scrolled past its first row and hides
     * it at the top: first visible position 3 shows it, position 0 hides it. Does nothing when the
     * activity is not a FabButtonHolder, and the cast requires the list to use a
     * LinearLayoutManager.
     */
    public void refreshFabSearchVisibility() {
        if (getActivity() instanceof FabButtonHolder) {
            FabButtonHolder fabHolder = (FabButtonHolder) getActivity();
            FloatingActionButton fab = fabHolder.getFab();
            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();

            if (layoutManager.findFirstVisibleItemPosition() > 0) {
                fab.show();
            } else {
                fab.hide();
            }
        }
    }

    @Override
    protected void trackCollectionAnalytics() {
        // Joins, with ", ", the collection of each item that has a use-case link: items linking to
        // A, none and B give "A, B". With no linked items the value sent is an empty string.
        StringBuilder sb = new StringBuilder();
        for (CollectionItemData item : collectionProvider.getCollectionListData().items) {
            if (item.useCaseLink != null) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(item.useCaseLink.getCollection());
            }
        }
        analyticsWrapper.track().withKeyValue("usecases", sb.toString()).withEvent(TrackableEvent.PAGE_COLLECTION_HOME);
    }

    @Override
    protected boolean containEventsInCard() {
        return true;
    }

    @Override
    @NonNull
    protected CollectionAdapter provideCollectionAdapter(BaseCollectionFragment fragment,
                                                         RecyclerView listView,
                                                         LinearLayoutManager layoutManager,
                                                         CollectionListData collectionListData,
                                                         String nextUrl,
                                                         LikeHandler likeHandler,
                                                         int preloadItemsReach, boolean containEventsInCard, int emptyListResIcon) {
        return new HomeAdapter(fragment, listView, layoutManager, collectionListData, nextUrl, likeHandler,
                                    preloadItemsReach, containEventsInCard, emptyListResIcon);
    }

    @Override
    protected CollectionProvider getCollectionProvider() {
        return apiProvider.getHomeProvider();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with the removal in onStop, so device callbacks only arrive while the fragment is
        // started.
        deviceProvider.addApiProviderListener(this);
        reloadData(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        deviceProvider.removeApiProviderListener(this);
    }

    @Override
    protected void onDataLoadedOnUI() {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Runs after the base refresh so that the provider's collections are invalidated as well.
        apiProvider.invalidateCollections();
    }

    private void updateTitleBar() {
        // Acts only when the fragment is visible and the feed data is valid; the view's handler
        // makes the post run on the UI thread.
        if (isVisible() && collectionProvider.hasValidData()) {
            Handler handler = getView().getHandler();
            // The removal runs even when this is not the top fragment, so a covered fragment also
            // cancels a pending toast.
            handler.removeCallbacks(showCreditBalanceRunnable);//just in case it was posted before
            if (isTopFragment()) {
                // Shows after a 300 ms delay; any newer call within that window replaces the
                // pending post.
                handler.postDelayed(showCreditBalanceRunnable, 300);
            }
        }
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment frag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(frag, parentFrag);
        // Stack changes can make this fragment the top one again, so the toast check is run again.
        updateTitleBar();
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object resp) {
        super.onDataLoaded(provider, resp);
        updateTitleBar();
    }

    private class ShowCreditBalanceRunnable implements Runnable {
        @Override
        public void run() {
            // Re-checks top and visible, since either can change during the 300 ms delay.
            if (isTopFragment() && isVisible()) {
                Session session = apiProvider.getCurrentSession();
                if (session != null && session.getCustomer() != null) {
                    final double credit = apiProvider.getUserCredits(null);
                    // With creditBalance 0.0 and credit 12.5 the toast shows; a later run with
                    // 12.5 shows nothing; a credit of 0 never shows.
                    if (credit > 0 && creditBalance != credit) {
                        if (deviceProvider.hasValidData()) {
                            creditBalance = credit;

                            NumberFormat formatter = ShareCodeModel.getCreditFormatter(session.getCustomer().getCreditBalance());
                            String creditStr = UiUtil.formatCurrency(creditBalance, formatter, false);
                            // The "{0}" placeholder in the string resource is replaced with the
                            // formatted amount.
                            String message = getString(R.string.event_credit_balance).replace("{0}", creditStr);

                            //placing on the top.
                            int offset = getResources().getDimensionPixelSize(R.dimen.title_bar_height) * 2 + UiUtil.dipToPixels(getResources(), 8);

                            final Toast toast = Toast.makeText(getActivity(),
                            message, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
                            toast.show();
                        } else {
                            // Device data is not valid yet, so it is requested; the resulting
                            // onDataLoaded calls updateTitleBar, which posts this runnable again.
                            deviceProvider.refreshData();
                        }
                    }
                } else if (deviceProvider.getData() == null) {
                    // Without a customer session, device data is requested only if none has been
                    // loaded yet.
                    deviceProvider.refreshData();
                }
            }
        }
    }
}
