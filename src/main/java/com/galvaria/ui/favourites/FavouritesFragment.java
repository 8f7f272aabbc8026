/*
 * Shows the user's favourites list, loaded from the wishlist collection URL, with an empty state
 * and a sign-in button. Data is reloaded on every start and after a successful sign-in. When
 * signed out, the list is hidden and the sign-in prompt is shown. Once loading finishes or a
 * favourite is removed or restored, the list, empty view and sign-in button are shown or hidden
 * from the adapter's item count. Swipe-to-refresh works only while the list is scrolled to the
 * top.
 */
package com.galvaria.ui.favourites;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.CollectionListData;
import com.galvaria.ui.TabPage;
import com.galvaria.ui.collection.CollectionAdapter;
import com.galvaria.ui.collection.EventItem;
import com.galvaria.ui.collection.FavouritesAdapter;
import com.galvaria.ui.fragment.BaseCollectionFragment;
import com.galvaria.ui.fragment.CollectionFragment;
import com.galvaria.ui.fragment.LoginFragment;

import timber.log.Timber;

public class FavouritesFragment extends CollectionFragment implements TabPage {

    /**
     * Passed to ensureLogin and matched in onActivityResult, so a successful sign-in started here
     * triggers a refresh.
     */
    public static final int REQUEST_CODE_SIGN_IN = 62501;
    @Bind(R.id.emptyView)
    View                emptyView;
    @Bind(R.id.listView)
    RecyclerView        favouriteList;
    @Bind(R.id.signInButton)
    View                signInButton;
    @Bind(R.id.swipe_refresh)
    SwipeRefreshLayout  swipeLayout;

    private final Handler emptyStateHandler = new Handler(Looper.getMainLooper());

    public static FavouritesFragment newInstance() {
        final FavouritesFragment favouritesFragment = new FavouritesFragment();

        final Bundle args = new Bundle();

        // The collection URL goes into the arguments under the key "url"; the arguments must be
        // set before the fragment is attached.
        args.putString("url", "/api/app/collection/wishlist/");

        favouritesFragment.setArguments(args);

        return favouritesFragment;
    }

    public FavouritesFragment() {}

    @Override
    protected View onInflateView(final LayoutInflater inflater, final ViewGroup container) {
        final View view = inflater.inflate(R.layout.fragment_favourites, container, false);
        // Binding must come before the next two lines, which read emptyView, favouriteList and
        // swipeLayout.
        ButterKnife.bind(this, view);

        emptyView.setVisibility(View.GONE);
        allowSwipeLayoutOnlyWhenListViewScrollAtTop();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Running this on every start picks up sign-ins or sign-outs that happened while the
        // fragment was stopped.
        this.refreshUi();
    }

    @Override
    public void onDestroyView() {
        // Pending delayed empty-state checks are cancelled before unbind. Otherwise one could run
        // after the view fields are set to null and throw.
        emptyStateHandler.removeCallbacksAndMessages(null);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * The empty override means this fragment adds no options menu items.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // do nothing
    }

    @Override
    protected void onDataLoadedOnUI() {
        this.handleEmptyStateVisibility();
    }

    @NonNull
    @Override
    protected CollectionAdapter provideCollectionAdapter(final BaseCollectionFragment fragment, final RecyclerView listView,
                                                         final LinearLayoutManager layoutManager, final CollectionListData data,
                                                         final String collectionUrl, final LikeHandler likeHandler, final int preloadItemsReach,
                                                         final boolean containInCard, final int headerDrawableRes) {
        return new FavouritesAdapter(fragment, listView, layoutManager, data, collectionUrl, likeHandler, preloadItemsReach, containInCard,
                                     headerDrawableRes);
    }

    @Override
    public void onFavouriteRemoved(final EventItem listItem) {
        // The removal can be undone, and onFavouriteRemoveUndone restores the item.
        adapter.removeEventTemporarily(listItem);

        // The empty-state check is delayed 300 ms, presumably so the removal animation can finish
        // before the list is hidden. The Handler is bound to the main thread.
        emptyStateHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FavouritesFragment.this.handleEmptyStateVisibility();
            }
        }, 300L);
    }

    @Override
    public void onFavouriteRemoveUndone() {
        // The restore is followed by an immediate visibility check, with no delay, so a list that
        // had just turned empty reappears at once.
        adapter.restoreTemporarilyRemovedEvent();

        this.handleEmptyStateVisibility();
    }

    @Override
    protected boolean shouldShowFabMenu() {
        return false;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed sign-in leaves the signed-out state showing.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            this.refreshPage();
        }
    }

    @OnClick(R.id.signInButton)
    public void onSignInClicked() {
        ensureLogin(REQUEST_CODE_SIGN_IN, LoginFragment.Mode.LIKES);
    }

    private void allowSwipeLayoutOnlyWhenListViewScrollAtTop() {
        favouriteList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Keeps a running total of vertical scroll deltas since the listener was added. For
            // example, scrolling down 120 and back up 120 returns it to 0.
            private int mScrollY = 0;

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                mScrollY = mScrollY + dy;

                // The enabled state changes only when it differs from the target, so scroll events
                // in between make no setEnabled calls. Any nonzero offset disables
                // pull-to-refresh, and an offset of exactly 0 enables it again.
                if (swipeLayout.isEnabled() && mScrollY != 0) {
                    swipeLayout.setEnabled(false);
                }
                else if (!swipeLayout.isEnabled() && mScrollY == 0) {
                    swipeLayout.setEnabled(true);
                }
            }
        });
    }

    private void handleEmptyStateVisibility() {
        final RecyclerView.Adapter favsAdapter = favouriteList.getAdapter();
        if (getFeatureKeeper().isLoggedIn()) {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            signInButton.setVisibility(View.INVISIBLE);
            // For example, an item count of 0 shows the empty view and hides the list, while a
            // count of 3 does the reverse.
            emptyView.setVisibility((favsAdapter.getItemCount() == 0) ? View.VISIBLE : View.GONE);
            listView.setVisibility((favsAdapter.getItemCount() > 0) ? View.VISIBLE : View.GONE);
        }
        else {
            // Signed out, the list is hidden whatever the adapter holds.
            listView.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshPage() {
        refreshUi();
    }

    @Override
    public void trackPageVisited() {
        Timber.v("Tracking Favorites...");

        trackCollectionAnalytics();
    }

    private void refreshUi() {
        if (getFeatureKeeper().isLoggedIn()) {
            // When signed in, visibility is left as is here; it is updated through
            // onDataLoadedOnUI once the reload finishes.
            reloadData(false);
        }
        else {
            // Same signed-out state as in handleEmptyStateVisibility, set without waiting for a
            // load.
            listView.setVisibility(View.GONE);
            signInButton.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
