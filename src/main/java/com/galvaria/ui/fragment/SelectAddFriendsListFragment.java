/*
 * Builds a list of friend profiles from the profiles-to-follow endpoint, optionally after a
 * Facebook login or a phone-book read, and either lets the user pick one friend to share with or
 * shows profiles to add. showUi is the hub that every path re-enters: the Facebook callbacks, the
 * phone-book task, provider data callbacks and fragment stack updates. It first waits for device
 * registration, then either renders the loaded profiles or, when nothing is loading and no login
 * or phone-book read is pending, posts one combined FollowProfilePost. callbackManager,
 * phoneBookTask, phoneBookList and the two isConnected flags are the shared state that decides
 * which step runs and which header panels show.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.FriendData;
import com.galvaria.data.PhoneBookAsyncTask;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.model.ShareCodeModel;
import com.galvaria.proto.FollowContact;
import com.galvaria.proto.FollowProfilePost;
import com.galvaria.proto.ProfileInfo;
import com.galvaria.proto.Session;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.AddFriendsListAdapter;
import com.galvaria.ui.widget.recyclerview.DividerItemDecoration;
import com.galvaria.ui.widget.recyclerview.StickyHeaderDecorator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SelectAddFriendsListFragment extends ShareBaseFragment implements AddFriendsListAdapter.OnFriendsSelectedListener {

    public enum Mode {
        /**
         * ADD_FRIENDS has a maxSelectCount of 0, so createNewAdapter registers no selection
         * listener and showUi takes its adding branch. SELECT_FRIEND_FOR_SHARE has 1, so
         * onFriendsSelected closes the screen after one pick.
         */
        ADD_FRIENDS(0, R.string.friends_connect_title, true), SELECT_FRIEND_FOR_SHARE(1, R.string.friends_choose_title, true);

        final int maxSelectCount;
        final int titleRes;
        final boolean showShareCode;

        Mode(int maxSelectCount, int titleRes, boolean showShareCode) {
            this.maxSelectCount = maxSelectCount;
            this.titleRes = titleRes;
            this.showShareCode = showShareCode;
        }
    }

    protected Mode mode;
    private EventGroupData eventGroup;
    private EventData event;
    /**
     * followUri values whose rows showUi marks as already added; null when the "preselected"
     * argument is absent.
     */
    private Set<String> preselected;


    private EndPointProvider profilesToFollowProvider;
    private EndPointProvider deviceProvider;

    private DividerItemDecoration dividerDecoration;
    private RecyclerView listView;

    /**
     * Stays null until the phone-book task delivers. While phoneBookTask is set and this is still
     * null, showUi holds back the server request.
     */
    private List<FollowContact> phoneBookList;
    protected List<FriendData> friends;

    /**
     * Non-null from the moment a Facebook login starts, and reset to null on cancel. setupHeaders
     * reads it as "login in progress" to swap the button for a spinner, and showUi reads it to
     * decide whether to wait.
     */
    private CallbackManager callbackManager;
    private ShareCodeModel shareCodeModel;

    private ViewGroup headerView;
    private ViewGroup footerView;
    private PhoneBookAsyncTask phoneBookTask;
    /**
     * True when the current token already grants user_friends, or after a successful login in
     * connectFb.
     */
    private boolean isConnectedFb;
    /**
     * Seeded from the stored user setting, which the contacts button sets to true, and set again
     * when the phone-book task finishes.
     */
    private boolean isConnectedContacts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = (Mode) getArguments().getSerializable("mode");
        event = (EventData) getArguments().getSerializable("event");
        eventGroup = MemoryCache.INSTANCE.getEventGroupData();
        preselected = (Set<String>) getArguments().getSerializable("preselected");

        profilesToFollowProvider = apiProvider.getEndPointProvider(EndPointList.PROFILES_TO_FOLLOW);
        deviceProvider = apiProvider.getEndPointProvider(EndPointList.DEVICE);

        shareCodeModel = new ShareCodeModel(getActivity());

        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A missing token yields false rather than a null dereference.
        isConnectedFb =  accessToken != null && accessToken.getPermissions().contains("user_friends");
        // Reads the flag that the contacts button persists, so a fragment created later starts
        // with contacts already connected.
        isConnectedContacts = apiProvider.getSettingsUser().hasAllowContactConnection();

        setHasOptionsMenu(true);
        if (mode == Mode.SELECT_FRIEND_FOR_SHARE) {
            analyticsWrapper.pageView("Share ticket friend selector", "Ticket");
        }
    }

    @Override
    public TrackableEvent onShareAnalytics(int id, Map<String, Object> extras) {
        return shareCodeModel.onShareAnalytics(id);
    }

    @Override
    public Bundle getShareFacebookBundle() {
        return shareCodeModel.getShareFacebookBundle();
    }

    @Override
    public String[] getShareIntentParams(final Intent appIntent, final boolean hasImage) {
        return shareCodeModel.getShareIntentParams(hasImage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_add_friends_list, container, false);

        listView = (RecyclerView) v.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));


        dividerDecoration = new DividerItemDecoration(container.getContext(), 0);
        dividerDecoration.setPadding(0, 0);
        listView.addItemDecoration(dividerDecoration);
        listView.addItemDecoration(new StickyHeaderDecorator());

        //add headerView
        headerView = (ViewGroup) inflater.inflate(R.layout.list_add_friends_header, listView, false);
        v.findViewById(R.id.book_panel).setVisibility(View.GONE);

        headerView.findViewById(R.id.btn_connect_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the hook with true before the login starts; the base hook does nothing.
                saveListStateOnServer(true);
                connectFb();
            }
        });

        headerView.findViewById(R.id.btn_connect_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is hidden and its spinner shown right away, because connectContacts
                // runs in the background and later refreshes through showUi.
                v.setVisibility(View.GONE);
                headerView.findViewById(R.id.loading_connect_contacts).setVisibility(View.VISIBLE);
                // Persisting the permission lets showUi restart the phone-book read on later
                // visits, since it checks isConnectedContacts with no task yet started.
                apiProvider.getSettingsUser().setAllowContactConnection(true);
                saveListStateOnServer(true);
                connectContacts();
            }
        });

        // Starts in the loading state, so the progress bar and deal separator show until profiles
        // arrive.
        setupHeaders(true);

        //add footerView
        footerView = (ViewGroup) inflater.inflate(R.layout.list_add_friends_footer, listView, false);

        footerView.findViewById(R.id.btn_share_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptUserForShareSelection();
            }
        });

        // An empty adapter still carries the header and footer, so the connect buttons and
        // share-code row appear before any data.
        createNewAdapter(new ArrayList<FriendData>());
        // showUi does nothing unless listView is set and the fragment is visible; otherwise
        // onFragmentStackUpdate or a data callback triggers it later.
        showUi();
        setTitleBarText(mode.titleRes);

        analyticsWrapper.pageView(getString(mode.titleRes));

        return v;
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment topFragment, BaseFragment secondFragment) {
        super.onFragmentStackUpdate(topFragment, secondFragment);
        if (isTopFragment()) {
            showUi();
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the listeners that showUi adds before refreshing or posting, so the providers stop
        // calling back while the fragment is stopped. The next showUi adds them again if it still
        // needs data.
        deviceProvider.removeApiProviderListener(this);
        profilesToFollowProvider.removeApiProviderListener(this);
    }

    /**
     * Builds a fresh adapter on every call, re-attaching the same header and footer views. A
     * listener is only set when the mode allows selection, which is maxSelectCount above 0.
     */
    private void createNewAdapter(final List<FriendData> friends) {
        int selectMaxCount = mode.maxSelectCount;
        AddFriendsListAdapter adapter = new AddFriendsListAdapter(getActivity(), friends, selectMaxCount, false);
        if (mode.maxSelectCount > 0) {
            adapter.setOnFriendsSelectedListener(this);
        }
        adapter.setHeaderView(headerView);
        adapter.setFooterView(footerView);
        listView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) keeps the AsyncTask's onPostExecute from running, so it cannot touch the
        // list once the view is destroyed.
        if (phoneBookTask != null) phoneBookTask.cancel(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_fragment_add_friends_list, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        final SearchView searchViewAction = (SearchView) MenuItemCompat.getActionView(searchMenuItem);

        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                ((AddFriendsListAdapter) listView.getAdapter()).filter(newText);
                return true;
            }
        });
    }

    /**
     * Hook for subclasses to save the list state on the server.
     */
    protected void saveListStateOnServer(final boolean saveState) { }

    @Override
    public void onPause() {
        super.onPause();
        // On pause the hook receives false, while the connect buttons pass true.
        saveListStateOnServer(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            // Forwards the login result to the Facebook SDK so the callback registered in
            // connectFb fires. A null manager means no login was started from this screen.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFriendsSelected(View view) {
        // Only single-pick mode auto-closes: the pick is followed 300 ms later by
        // finish(RESULT_OK). Multi-pick modes leave the screen open.
        if (mode.maxSelectCount == 1) {
            //for just 1 let's just close after a 300ms delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish(Activity.RESULT_OK);
                }
            }, 300);
        }
    }

    public Set<FriendData> getSelectedFriends() {
        // Returns null before onCreateView has set listView.
        return listView != null ? ((AddFriendsListAdapter) listView.getAdapter()).getSelectedFriends() : null;
    }

    @Override
    public void onDataLoaded(final EndPointProvider provider, final Object data) {
        super.onDataLoaded(provider, data);

        // Only a profiles response clears the header loading state. A device-registration response
        // just re-runs showUi, which can then go on to request profiles.
        if (provider.getEndPoint() == EndPointList.PROFILES_TO_FOLLOW) {
            setupHeaders(false);
        }

        showUi();
    }

    /**
     * With Facebook not connected and a login pending (callbackManager set), the panel shows a
     * spinner instead of the button. Once connected, the whole panel hides; the contacts panel and
     * its separator hide the same way once contacts are connected.
     */
    private void setupHeaders(boolean isLoading) {
        if (headerView != null) {
            headerView.findViewById(R.id.facebook_panel).setVisibility(isConnectedFb ? View.GONE : View.VISIBLE);
            headerView.findViewById(R.id.btn_connect_facebook).setVisibility(callbackManager == null ? View.VISIBLE : View.GONE);
            headerView.findViewById(R.id.loading_connect_facebook).setVisibility(callbackManager == null ? View.GONE : View.VISIBLE);

            headerView.findViewById(R.id.contacts_separator).setVisibility(isConnectedContacts ? View.GONE : View.VISIBLE);
            headerView.findViewById(R.id.contacts_panel).setVisibility(isConnectedContacts ? View.GONE : View.VISIBLE);
            headerView.findViewById(R.id.deal_separator).setVisibility((isLoading) ? View.VISIBLE : View.GONE);
            headerView.findViewById(R.id.progress_bar).setVisibility((isLoading) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The footer's children and footer divider show only when a session exists and the mode allows
     * share codes. shareCodeModel.init runs on each showUi pass that shows the footer.
     */
    private void setupFooter(final Session session) {
        final boolean showFooter = session != null && mode.showShareCode;
        if (showFooter) shareCodeModel.init(apiProvider);
        for (int i=0; i<footerView.getChildCount(); i++) {
            footerView.getChildAt(i).setVisibility(showFooter ? View.VISIBLE : View.GONE);
        }
        dividerDecoration.setFooterDividersEnabled(showFooter);
    }

    private void connectFb() {
        // The null check lets only one login start. A cancel resets the manager so the button
        // works again.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    isConnectedFb = true;
                    showUi();
                }

                @Override
                public void onCancel() {
                    callbackManager = null;
                    setupHeaders(false);
                }

                @Override
                public void onError(FacebookException error) {
                    // A login error closes the whole screen with RESULT_CANCELED instead of
                    // returning to the list.
                    analyticsWrapper.trackFacebookError(error, true);
                    finish(Activity.RESULT_CANCELED);
                }
            });

            // Aborting and invalidating any profiles request forces showUi to post a new one once
            // the login settles, this time with the Facebook token.
            cancelServerRequest();
            LoginWithFacebookFragment.openFacebookSession(getActivity());
            // callbackManager is now set, so this swaps the Facebook button for its spinner.
            setupHeaders(false);
        }
    }


    private void connectContacts() {
        // A non-null task means a read already started, so a repeated tap or showUi pass starts no
        // second one.
        if (phoneBookTask == null) {
            phoneBookTask = new PhoneBookAsyncTask(getActivity()) {
                @Override
                protected void onPostExecute(List<FollowContact> phoneBook) {
                    // The result is stored before showUi runs, so phoneBookList is non-null and
                    // showUi stops waiting and posts the contacts.
                    isConnectedContacts = true;
                    phoneBookList = phoneBook;
                    showUi();
                }
            };

            //cancel list fetch
            cancelServerRequest();

            //now fire off contact loading
            phoneBookTask.execute();
        }
    }

    /**
     * invalidateData clears hasValidData, so showUi falls through to building a new request
     * instead of rendering stale profiles.
     */
    private void cancelServerRequest() {
        profilesToFollowProvider.cancelLoading();
        profilesToFollowProvider.invalidateData();
    }

    private void showUi() {
        if (listView != null && isVisible()) {
            final Session session = apiProvider.getCurrentSession();
            // Both a session and valid device data are needed. Until then the footer hides (null
            // session) and no profiles request is made.
            final boolean isDeviceRegistered = session != null && deviceProvider.hasValidData();

            setupFooter(isDeviceRegistered ? session : null);

            if (!isDeviceRegistered) {
                // The listener is added before refreshData, so the device response reaches
                // onDataLoaded, which calls showUi again.
                deviceProvider.addApiProviderListener(this);
                deviceProvider.refreshData();
            } else if (profilesToFollowProvider.hasValidData()) {
                final ProfileInfo[] genericProfiles = (ProfileInfo[]) profilesToFollowProvider.getData();
                final List<FriendData> friendsFollowingYou = new ArrayList<FriendData>();
                final List<FriendData> friendsIHaventAdded = new ArrayList<FriendData>();
                for (final ProfileInfo profile : genericProfiles) {
                    // State only matters in the adding branch, where "available" profiles not yet
                    // followed are listed unchecked.
                    final String state = profile.getState();

                    // In selection mode only profiles with a following value are listed, all
                    // unchecked. In adding mode those same profiles are listed already checked.
                    if (mode.maxSelectCount > 0) {
                        // selecting friends
                        if (profile.getFollowing() != null) friendsFollowingYou.add(new FriendData(profile, false));
                    } else {
                        // adding friends
                        if (profile.getFollowing() != null) {
                            friendsFollowingYou.add(new FriendData(profile, true));
                        } else if (mode.maxSelectCount == 0 && "available".equals(state)) {
                            friendsFollowingYou.add(new FriendData(profile, false));
                        }
                    }
                }

                friends = new ArrayList<>();
                if (!friendsFollowingYou.isEmpty()) {
                    // The label row goes first, followed by its entries, and is left out when
                    // there are no entries. For example, three profiles give four rows.
                    friends.add(new FriendData(listView.getContext().getString(R.string.friends_list_label)));
                    friends.addAll(friendsFollowingYou);
                }
                if (!friendsIHaventAdded.isEmpty()) {
                    friends.add(new FriendData("Invite"));
                    friends.addAll(friendsIHaventAdded);
                }

                //mark preselected friends
                if (preselected != null) {
                    // Each matching row gets both added flags, so it shows as checked and counts
                    // as saved on the server.
                    for (FriendData friendData : friends) {
                        if (preselected.contains(friendData.followUri)) {
                            friendData.addedServerState = true;
                            friendData.added = true;
                        }
                    }
                }

                createNewAdapter(friends);
                setupHeaders(false);
            } else if (!profilesToFollowProvider.isLoading()) {
                //if contact is connected, but we haven't started loading
                if (isConnectedContacts && phoneBookTask == null) {
                    connectContacts();
                    setupHeaders(true);
                }

                //wait for fb and contact lists to be done, before sending request
                boolean isWaitingForFriends = !isConnectedFb && callbackManager != null;
                boolean isWaitingForContacts = phoneBookTask != null && phoneBookList == null;

                //we've reached a condition where we're ready to load friends
                if (!isWaitingForFriends && !isWaitingForContacts) {
                    final FollowProfilePost followPost = new FollowProfilePost();
                    // The post always asks for autofollow and for profiles already followed; the
                    // Facebook and contacts fields are added only when available.
                    followPost.setAutofollow(true);
                    followPost.setIncludeFollowing(true);

                    if (isConnectedFb) {
                        followPost.setFacebook(true);
                        final AccessToken fbAccessToken = AccessToken.getCurrentAccessToken();
                        if (fbAccessToken != null) {
                            followPost.setFacebookToken(fbAccessToken.getToken());
                        }
                    }

                    if (phoneBookList != null) {
                        followPost.setContacts(phoneBookList);
                    }

                    // The listener goes on before postData so the response reaches onDataLoaded,
                    // which rebuilds the list and clears the header spinner.
                    profilesToFollowProvider.addApiProviderListener(this);
                    profilesToFollowProvider.postData(followPost);
                }
            }
        }
    }
}
