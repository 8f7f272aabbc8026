/*
 * Keeps one EndPointProvider per EndPointList value, plus a five-entry LRU cache of providers
 * keyed by URL, and reacts to the load results of the fixed providers by updating the session,
 * settings and analytics and by invalidating or reloading the providers that depend on them. A
 * SESSION or DEVICE response passes through setSession, which pushes the API key into the comms
 * layer and broadcasts a SESSION UI event. A SESSION response then also clears the data of every
 * provider. Every fixed provider except the homepage one gets this class as its listener, and so
 * do none of the cached ones. All providers share the same comms, converter and debug provider. A
 * logout, or any load error with code 401, wipes the user settings and the session and signs out
 * of the external login providers.
 */
package com.galvaria.api;

import android.content.Context;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.login.LoginManager;
import com.galvaria.YPlanApplication;
import com.galvaria.comms.CommsProcessor;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.data.TicketGroupData;
import com.galvaria.debug.DebugDataProvider;
import com.galvaria.platform.GoogleSession;
import com.galvaria.platform.StartsSoonNotificationHandler;
import com.galvaria.proto.CreditBalance;
import com.galvaria.proto.Customer;
import com.galvaria.proto.Device;
import com.galvaria.proto.DevicePatch;
import com.galvaria.proto.EventGroupList;
import com.galvaria.proto.Market;
import com.galvaria.proto.Pages;
import com.galvaria.proto.PaymentMethod;
import com.galvaria.proto.Search;
import com.galvaria.proto.Session;
import com.galvaria.proto.Ticket;
import com.galvaria.proto.performance.ApiAvailabilityResponse;
import com.galvaria.proto.performance.PerformanceList;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.UiUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

import timber.log.Timber;

/**
 * Api provider to retrieve data from an end point.
 */
public class ApiProvider implements ApiProviderListener {

    private Context ctx;
    /**
     * Current session, or null after logout. It is changed only through setSession, and its API
     * key decides whether comms carries a session id.
     */
    private Session session;
    private CommsProcessor comms;
    private SettingsUser settingsUser;
    private SettingsApplication settingsApp;
    /**
     * Indexed by EndPointList ordinal, with one slot per enum value. The constructor fills every
     * slot, so lookups by ordinal never hit null.
     */
    private EndPointProvider[] providerList;
    private DefaultDataConverter dataConverter;

    /**
     * Shared by the collection, availability, performance and search getters and keyed by the raw
     * URL. Once five providers are held, the least recently used one is evicted, and the next
     * request for its URL builds a fresh provider with no data.
     */
    private LruCache<String, EndPointProvider> providerCache;

    private DebugDataProvider debugDataProvider;
    private ProfileImageProvider profileImageProvider;

    public ApiProvider(Context ctx, CommsProcessor comms, SettingsUser settingsUser, SettingsApplication settingsApp) {
        this.ctx = ctx;
        this.comms = comms;
        this.settingsUser = settingsUser;
        this.settingsApp = settingsApp;
        // LruCache counts each entry as size 1 by default, so this capacity means five providers.
        providerCache = new LruCache<>(5);

        debugDataProvider = new DebugDataProvider(ctx, this);

        profileImageProvider = new ProfileImageProvider();
        //data converter to convert data from server model into ui model
        dataConverter = new DefaultDataConverter(ctx, new CollectionConverter(ctx, comms));

        //create a list of providers, one for each endpoint
        EndPointList[] endPoints = EndPointList.values();
        providerList = new EndPointProvider[endPoints.length];

        //initialise homepage provider
        providerList[EndPointList.COLLECTION_HOME.ordinal()] =
                new DirectCollectionProvider(comms, ctx, EndPointList.COLLECTION_HOME, debugDataProvider);

        //initialise other providers
        for (int i = 0; i < endPoints.length; i++) {
            // Skips the slot already taken by the homepage provider so that it is not overwritten.
            if (providerList[i] == null) {
                providerList[i] = new EndPointProvider(comms, ctx, endPoints[i], dataConverter, debugDataProvider);
                // Only providers created in this loop report to onDataLoaded and
                // onDataLoadedError. The homepage provider does not.
                providerList[i].addApiProviderListener(this);
            }
        }
    }

    /**
     * Get the provider for the given endpoint
     *
     * @param endPoint the endpoint
     * @return an endpoint specific provider
     */
    public EndPointProvider getEndPointProvider(EndPointList endPoint) {
        return providerList[endPoint.ordinal()];
    }

    /**
     * Get the provider for the homepage
     *
     * @return an endpoint specific provider
     */
    public DirectCollectionProvider getHomeProvider() {
        // The cast holds because the constructor puts a DirectCollectionProvider in this slot.
        return (DirectCollectionProvider) providerList[EndPointList.COLLECTION_HOME.ordinal()];
    }

    /**
     * Get a collection provider for the given URL
     *
     * @param collectionUrl url of the collection
     * @return a provider
     */
    public DirectCollectionProvider getCollectionProvider(String collectionUrl) {
        DirectCollectionProvider res = (DirectCollectionProvider) providerCache.get(collectionUrl);
        if (res == null) {
            // The provider fetches the URL with GET and parses the response as an EventGroupList.
            // Later calls with the same URL return this same instance until it is evicted.
            EndPointRequest endPoint = new EndPoint(EndPointMethod.GET, collectionUrl, EventGroupList.class);
            res = new DirectCollectionProvider(comms, ctx, endPoint, debugDataProvider);
            providerCache.put(collectionUrl, res);
        }
        return res;
    }

    /**
     * Get a performance availability provider for the given URL
     *
     * @param availabilityUrl url of the performance to get the availability
     * @return a provider
     */
    public EndPointProvider getAvailabilityProvider(String availabilityUrl) {
        EndPointProvider res = providerCache.get(availabilityUrl);
        if (res == null) {
            // Same caching scheme as the collection getter, but the response is parsed as
            // ApiAvailabilityResponse and run through the shared data converter.
            EndPointRequest endPoint = new EndPoint(EndPointMethod.GET, availabilityUrl, ApiAvailabilityResponse.class);
            res = new EndPointProvider(comms, ctx, endPoint, dataConverter, debugDataProvider);
            providerCache.put(availabilityUrl, res);
        }
        return res;
    }

    /**
     * Get a performance provider for the given URL
     *
     * @param performancesUrl url of the performance to get
     * @return a provider
     */
    public EndPointProvider getPerformancesProvider(String performancesUrl) {
        EndPointProvider res = providerCache.get(performancesUrl);
        if (res == null) {
            // Same scheme again, with responses parsed as PerformanceList.
            EndPointRequest endPoint = new EndPoint(EndPointMethod.GET, performancesUrl, PerformanceList.class);
            res = new EndPointProvider(comms, ctx, endPoint, dataConverter, debugDataProvider);
            providerCache.put(performancesUrl, res);
        }
        return res;
    }

    public SearchProvider getSearchProvider(String query) {
        // Each distinct query gets its own URL and so its own cache entry. For example, "jazz"
        // gives "/api/app/search/jazz".
        String url = "/api/app/search/" + query;
        SearchProvider res = (SearchProvider) providerCache.get(url);
        if (res == null) {
            EndPointRequest endPoint = new EndPoint(EndPointMethod.GET, url, Search.class);
            res = new SearchProvider(comms, ctx, endPoint, dataConverter, debugDataProvider);
            providerCache.put(url, res);
        }
        return res;
    }

    /**
     * Check whether the given listener is registered to any providers
     *
     * @param listener the listener
     * @return the endpoint that the listener is registered to
     */
    public EndPointRequest containsListener(ApiProviderListener listener) {
        //check if the listener is registered to any of the endpoints
        for (EndPointProvider endPointProvider : providerList) {
            // Fixed providers are checked first, so a listener registered with both a fixed and a
            // cached provider reports the fixed endpoint.
            if (endPointProvider.containApiProviderListener(listener)) {
                return endPointProvider.getEndPoint();
            }
        }

        // snapshot() returns a copy of the cache entries, so this loop works on a fixed set of
        // providers.
        for (EndPointProvider endPointProvider : providerCache.snapshot().values()) {
            if (endPointProvider.containApiProviderListener(listener)) {
                return endPointProvider.getEndPoint();
            }
        }

        // Null means the listener is registered with no provider.
        return null;
    }

    public SettingsUser getSettingsUser() {
        return settingsUser;
    }

    public SettingsApplication getSettingsApplication() {
        return settingsApp;
    }

    //--- session management ---
    public void logout(boolean removeLoggedInPermissions) {
        // The order of steps is: cancel the starts-soon alarms, wipe user settings, clear the
        // session (which resets comms and broadcasts), drop all provider data, then sign out of
        // Facebook and Google. The flag is passed only to the Google sign-out.
        StartsSoonNotificationHandler.cancelAlarms(YPlanApplication.getInstance());
        settingsUser.cleanAll();
        setSession(null);
        invalidateAfterLoginLogout();
        LoginManager.getInstance().logOut();
        GoogleSession.closeAndClearTokenInformation(ctx, removeLoggedInPermissions);
    }

    public Session getCurrentSession() {
        return session;
    }

    /**
     * Returns 0 when there is no session, no customer, or no balance for the currency. A null
     * currency falls back to the balance's own currency code. For example, with balances {GBP:
     * 12.5} and a null code resolving to GBP, the result is 12.5, while a request for "USD" gives
     * 0.
     */
    public double getUserCredits(String currencyCode) {
        double userCredits = 0;
        if (session != null && session.getCustomer() != null) {
            CreditBalance creditBalances = session.getCustomer().getCreditBalance();
            if (currencyCode == null) {
                currencyCode = creditBalances.getCurrencyCode();
            }

            Map<String, Double> creditBalance = (Map<String, Double>) creditBalances.getBalances();
            Double credits = creditBalance.get(currencyCode);
            if (credits != null)
                userCredits = credits;
        }
        return userCredits;
    }

    public boolean hasValidSessionId() {
        return session != null && session.getApiKey() != null;
    }

    private void setSession(Session session) {
        this.session = session;
        // A session without an API key counts the same as a null session and clears the comms
        // session.
        if (hasValidSessionId()) {
            comms.setSessionId(session.getApiKey());
        } else {
            comms.cleanSession();
        }

        // The broadcast happens on every call, including logout, where the event carries a null
        // session.
        YPlanApplication.getInstance().getUiProvider().broadcastEvent(UiProvider.UiEvent.SESSION, session);
    }

    /**
     * Invalidates the homepage provider and every cached provider whose URL has the collection
     * prefix. Cached availability, performance and search providers are left alone.
     */
    public void invalidateCollections() {
        getHomeProvider().invalidateData();

        for (EndPointProvider endPointProvider : providerCache.snapshot().values()) {
            EndPointRequest endPoint = endPointProvider.getEndPoint();
            if (isCollectionEndPoint(endPoint)) {
                endPointProvider.invalidateData();
            }
        }
    }

    public Collection<EndPointProvider> getProviderCacheSnapshot() {
        return providerCache.snapshot().values();
    }

    public boolean isCollectionEndPoint(EndPointRequest endPoint) {
        // This is a plain prefix test. "/api/app/collection/weekend" matches, while
        // "/api/app/search/weekend" does not.
        return endPoint.getUrl().startsWith("/api/app/collection/");
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        EndPointRequest event = provider.getEndPoint();
        // The endpoint is compared by identity with the enum constants. Fixed providers hold the
        // enum value itself, so these branches can match.
        if (event == EndPointList.SESSION) {
            setSession((Session) providerData);

            // Clears the data of every provider so that none of it outlives the session change.
            // The DEVICE branch changes the session without doing this.
            invalidateAfterLoginLogout();
        } else if (event == EndPointList.DEVICE) {
            Device device = (Device) providerData;
            //take the session from the device
            setSession(device.getSession());

            //store selected market
            //and get pages from device
            Market market = device.getSelectedMarket();
            if (market != null) {
                settingsApp.setMarket(market);
                AnalyticsWrapper analyticsWrapper = YPlanApplication.getInstance().getAnalyticsWrapper();

                //setup A/B test properties for the first time
                if (!analyticsWrapper.isTrackingEnabled()) {
                    Map<String, Object> trackedProperties = (Map<String, Object>) device.getTrackedProperties();
                    if (trackedProperties != null && !trackedProperties.isEmpty()) {
                        // Local variants are added before the map is saved, so on a key clash the
                        // local value wins. For example, server {"x": "a"} and local {"x": "b"}
                        // give "b".
                        overrideConfigsFromLocalBuckets(trackedProperties);
                        analyticsWrapper.saveServerProperties(trackedProperties);
                    }
                    analyticsWrapper.enableTracking();

                    try {
                        settingsApp.setABTestConfig(UiUtil.getJsonFromMap(trackedProperties));
                    } catch (JSONException e) {
                        // A conversion failure is only logged; the rest of the device handling
                        // carries on.
                        Timber.e(e, "Failed to convert server tracked properties to JSON");
                    }
                }

                //get pages if exists
                Pages pages = market.getPages();
                if (pages != null) {
                    settingsApp.setFaqUrl(pages.getFaq());
                    settingsApp.setPrivacyUrl(pages.getPrivacy());
                    settingsApp.setTerms(pages.getTerms());
                }
            }


            //check existent push token with the one in the newly retrieved device
            if (getEndPointProvider(EndPointList.DEVICE_PATCH).isReadyToLoad()) {
                String pushToken = settingsApp.getPushRegistrationId();
                //if a push token is stored and it doesn't match the device's, then re-register
                if (!TextUtils.isEmpty(pushToken) && !TextUtils.equals(pushToken, device.getToken())) {
                    DevicePatch devicePatch = new DevicePatch();
                    devicePatch.setToken(pushToken);
                    getEndPointProvider(EndPointList.DEVICE_PATCH).patchData(null, devicePatch);
                }
            }

        }

        // Config is fetched only when the new session has an API key and the config provider holds
        // no data yet.
        if (event == EndPointList.DEVICE || event == EndPointList.SESSION) {
            //re-fetch config on session change
            if (hasValidSessionId()) {
                EndPointProvider configProvider = getEndPointProvider(EndPointList.CONFIG);
                if (configProvider.getData() == null) {
                    configProvider.refreshData();
                }
            }
        } else if (event == EndPointList.DEVICE_PATCH) {
            //the patch response is handed to the device provider as its data
            invalidateCollections();
            // After collections are invalidated, the patch result becomes the device provider's
            // data, and that provider's onCommsResponse is then called.
            EndPointProvider deviceProvider = getEndPointProvider(EndPointList.DEVICE);
            deviceProvider.setData(providerData, false);
            deviceProvider.onCommsResponse();
        } else if (event == EndPointList.CREDIT_TRANSACTION_POST) {
            // reloadDevice both invalidates and refreshes DEVICE, unlike the invalidate-only calls
            // in other branches.
            reloadDevice();
        } else if (event == EndPointList.BOOKING_POST) {
            getEndPointProvider(EndPointList.BOOKINGS).invalidateData();
            getHomeProvider().invalidateData();
            reloadDevice();
        } else if (event == EndPointList.BOOKINGS) {
            BookingsData bookings = (BookingsData) providerData;
            if (bookings != null && bookings.bookingList != null) {
                // Stores the size of the whole booking list.
                settingsApp.setNumOfPastBookings(bookings.bookingList.size());
            }
        } else if (event == EndPointList.FEEDBACK) {
            getEndPointProvider(EndPointList.BOOKINGS).invalidateData();
        } else if (event == EndPointList.PROFILE_FOLLOW || event == EndPointList.PROFILE_UN_FOLLOW) {
            invalidateFriendsConnectionFeeds();
        } else if (event == EndPointList.TICKET_PATCH) {
            EndPointProvider bookingsProvider = getEndPointProvider(EndPointList.BOOKINGS);
            bookingsProvider.invalidateData();
            // Bookings are invalidated and refreshed at once, instead of waiting for the next
            // request.
            bookingsProvider.refreshData();
        } else if (event == EndPointList.DISLIKE_EVENT
                || event == EndPointList.LIKE
                || event == EndPointList.UN_LIKE) {
            invalidateCollections();
        }

        //update lists of profile feeds on data change
        checkProfileFeedListValidity(event);

        // Called for every event; it returns early unless the event brings bookings.
        checkBarCodeImagePreloading(event, providerData);

        //get customer from session
        Session session = getCurrentSession();
        // The session is read after the branches above have run, so for SESSION and DEVICE it is
        // the newly set session.
        if (session != null && (event == EndPointList.DEVICE ||
                event == EndPointList.SESSION ||
                event == EndPointList.PAYMENT_METHOD_POST ||
                event == EndPointList.PAYMENT_METHOD_DELETE_ALL ||
                event == EndPointList.CUSTOMER_PATCH)) {

            Customer customer = session.getCustomer();
            if (event == EndPointList.CUSTOMER_PATCH) {
                // The patch response replaces the customer on the session, so the name, staff flag
                // and analytics below come from the updated customer.
                customer = (Customer) providerData;
                session.setCustomer(customer);
            } else if (event == EndPointList.PAYMENT_METHOD_POST) {
                List<PaymentMethod> cCards = new ArrayList<>(1);
                PaymentMethod paymentMethod = (PaymentMethod) providerData;
                cCards.add(paymentMethod);
                // The card list is replaced with only the new card, so any earlier cards are
                // dropped from the local customer.
                customer.setCreditCard(cCards);
            } else if (event == EndPointList.PAYMENT_METHOD_DELETE_ALL) {
                customer.setCreditCard(new ArrayList<PaymentMethod>());
            } else if (event == EndPointList.DEVICE) {
                //cache customer in the customer patch provider
                getEndPointProvider(EndPointList.CUSTOMER_PATCH).setData(customer, false);
            }

            if (customer != null) {
                //update user name
                if (!TextUtils.isEmpty(customer.getFirstName()) || !TextUtils.isEmpty(customer.getLastName())) {
                    settingsUser.setUserName(customer.getFirstName(), customer.getLastName());
                }

                //if staff-status has changed, all collections need to be invalidated
                boolean hasChanged = settingsUser.setIsStaff(customer.isIsStaff());
                if (hasChanged) {
                    invalidateCollections();
                }

                //update user details for analytics
                YPlanApplication.getInstance().getAnalyticsWrapper()
                        .setUserDetails(customer.getEmail(), customer.getFirstName(), customer.getLastName(), customer.getPhoneNumber());
            }
        }
    }

    /**
     * Adds the locally active A/B variants into the given map, changing it in place.
     */
    private void overrideConfigsFromLocalBuckets(Map<String, Object> trackedProps) {
        Map<String, String> localConfigs = YPlanApplication.getInstance().getLocalABTestManager().getAllActiveTestVariants();
        trackedProps.putAll(localConfigs);
    }

    public void invalidateFriendsConnectionFeeds() {
        //if friends/connections change, then PROFILES_TO_FOLLOW/FEED_LIST need to be updated
        getEndPointProvider(EndPointList.PROFILES_TO_FOLLOW).invalidateData();
        getEndPointProvider(EndPointList.FEED_LIST).invalidateData();
        // DEVICE is only invalidated here, not refreshed.
        getEndPointProvider(EndPointList.DEVICE).invalidateData();
    }

    //--- private methods ---
    private void reloadDevice() {
        getEndPointProvider(EndPointList.DEVICE).invalidateData();
        getEndPointProvider(EndPointList.DEVICE).refreshData();
    }

    private void invalidateAfterLoginLogout() {
        //invalidate the entire data after login / logout
        for (EndPointProvider provider : providerList) {
            // This covers every fixed provider, the homepage one included, and every cached
            // provider.
            provider.clearData();
        }
        for (EndPointProvider provider : providerCache.snapshot().values()) {
            provider.clearData();
        }

        // Of all the cleared providers, only BOOKINGS then goes through onCommsResponse.
        getEndPointProvider(EndPointList.BOOKINGS).onCommsResponse();
    }

    private void checkProfileFeedListValidity(EndPointRequest event) {
        // These are the events that can change the profile feed, so the feed list is invalidated
        // for each of them.
        if (event == EndPointList.BOOKING_POST
                || event == EndPointList.BOOKING_UPDATE
                || event == EndPointList.FEEDBACK
                || event == EndPointList.WAITING_LIST
                || event == EndPointList.DISLIKE_EVENT
                || event == EndPointList.LIKE
                || event == EndPointList.UN_LIKE) {
            getEndPointProvider(EndPointList.FEED_LIST).invalidateData();
        }
    }

    private void checkBarCodeImagePreloading(EndPointRequest endPoint, Object data) {
        if (data == null || !(endPoint == EndPointList.BOOKINGS || endPoint == EndPointList.BOOKING_POST)) {
            return;
        }

        // Both callbacks ignore the result. The image requests are made only for their loading
        // side effect.
        ImageLoader.ImageListener dummy = new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                //no-op
            }

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                //no-op
            }
        };

        List<BookingData> bookingList;
        if (endPoint == EndPointList.BOOKINGS) {
            bookingList = ((BookingsData) data).bookingList;
        } else {
            // A BOOKING_POST response is a single booking. It is wrapped in a list so both events
            // share the loop below.
            bookingList = new ArrayList<>(1);
            bookingList.add((BookingData) data);
        }

        for (BookingData booking : bookingList) {
            for (TicketGroupData ticketGroup : booking.ticketGroupList) {
                for (Ticket ticket : ticketGroup.ticketList) {
                    // Only barcodes of bookings that are not past, and only non-empty barcode
                    // URLs, are requested.
                    if (!UiUtil.isEmpty(ticket.getBarcodeUrl()) && !booking.isPast()) {
                        comms.getImageLoader(true).get(ticket.getBarcodeUrl(), dummy);
                    }
                }
            }
        }
    }

    //--- overridden methods of ApiProviderListener ---
    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj,
                                  String debugMsg, int errorCode) {
        if (errorCode == 401) {
            // Passing false means the Google sign-out keeps its permissions.
            logout(false);
        }

        // Even a failed booking post invalidates the bookings and reloads the device.
        if (provider.getEndPoint() == EndPointList.BOOKING_POST) {
            getEndPointProvider(EndPointList.BOOKINGS).invalidateData();
            reloadDevice();
        }
    }

    public ProfileImageProvider getProfileImageProvider() {
        return profileImageProvider;
    }
}
