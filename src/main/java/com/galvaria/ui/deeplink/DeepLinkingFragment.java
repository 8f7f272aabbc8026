/*
 * Turns an incoming link into a target screen: an event group, a booking list, or an event
 * collection. The static launchFragment parses the intent's host, path and query into an
 * OpenAction and a string param, records analytics, and starts this fragment with both as
 * arguments; external web links are first sent to DeepLinkingAsyncFragment for translation. Once
 * started, the fragment either loads the event group through the EVENT_GROUP provider and opens
 * its details in onDataLoaded, or opens the tickets or collection screen directly, finishing
 * itself once the outcome is known.
 */
package com.galvaria.ui.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.EventGroupData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.FragmentLauncher;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.EventListFragment;
import com.galvaria.ui.fragment.HomeFragment;
import com.galvaria.ui.tickets.MyTicketsFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class DeepLinkingFragment extends BaseFragment {

    private static final String TAG = DeepLinkingFragment.class.getSimpleName();
    private String param;
    private OpenAction action;
    private String source;
    private EndPointProvider dealProvider;

    /**
     * Only EXTERNAL_LINK changes routing, in launchFragment; otherwise a source string is just
     * carried into the bundles and event sources it starts.
     */
    public interface Source {
        String EXTERNAL_LINK = "external_link";
        String PUSH_NOTIFICATION = "push_notification";
        String PROFILE = "Profile";
    }

    /**
     * Returns whether a screen was started: always true on the external web path, otherwise only
     * when both an action and a param were found.
     */
    public static boolean launchFragment(FragmentLauncher fragLauncher, Intent intent,
                                         boolean resetStack, String source) {
        // Only an external link with an http or https scheme needs server translation;
        // custom-scheme links, and web links from any other source, are parsed here.
        if (!source.equals(Source.EXTERNAL_LINK) || !DeepLinkUtil.isWebScheme(intent)) {
            Uri intentUri = intent.getData();
            List<String> pathSegments = intentUri.getPathSegments();
            String param = null;
            // When the host names no known action (a web host, or the empty host of a translated
            // link), the first path segment is tried instead.
            OpenAction action = OpenAction.fromString(intentUri.getHost());
            if (action != null) {
                // yplan://event/:eventId
                if (!pathSegments.isEmpty()) {
                    param = pathSegments.get(0);
                }
            }
            else if (pathSegments.size() >= 1) {
                // web link: /:action/:param
                action = OpenAction.fromString(pathSegments.get(0));
                if (pathSegments.size() >= 2) {
                    param = pathSegments.get(1);
                }
            }

            // fromString never returns GROUP, so this rewrite and the group_id query parameter are
            // the only ways to reach it; e.g. /event/g/summer gives GROUP with param "summer".
            if (action == OpenAction.EVENT && "g".equals(param) && pathSegments.size() > 2) {
                // web event link with a group slug: /event/g/:slug
                param = pathSegments.get(2);
                action = OpenAction.GROUP;
            }

            // links that carry the target id in a query parameter, e.g. ?outing_id=...
            for (String queryParam : new String[] {
                "group_id",
                "deal_id",
                "event_id",
                "outing_id",
                "booking_id",
                "rewards_code",
                "collection"
            }) {
                // Query parameters override the path, and the first one present in array order
                // wins because of the break; e.g. ?event_id=5&outing_id=9 gives EVENT with "5".
                // deal_id, event_id and rewards_code all fall to the default EVENT case.
                String queryValue = intentUri.getQueryParameter(queryParam);
                if (queryValue != null) {
                    param = queryValue;
                    switch (queryParam) {
                        case "group_id":
                            action = OpenAction.GROUP;
                            break;
                        case "outing_id":
                            action = OpenAction.BOOKING;
                            break;
                        case "booking_id":
                            action = OpenAction.BOOKING;
                            // The booking id itself is replaced by "0", which
                            // startBookingsFragment passes to getUuidFromId.
                            param = "0";
                            break;
                        case "collection":
                            action = OpenAction.COLLECTION;
                            break;
                        default:
                            action = OpenAction.EVENT;
                    }
                    break;
                }
            }

            AnalyticsWrapper analyticsWrapper = YPlanApplication.getInstance()
                                                                .getAnalyticsWrapper();
            boolean hasValidAction = action != null && param != null;
            // Push is detected by the data URI's scheme, independent of the source argument.
            boolean isPushNotification = "push".equals(intentUri.getScheme());
            if (hasValidAction) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("action", action);
                bundle.putString("param", param);
                bundle.putSerializable("source", source);
                fragLauncher.startFragment(DeepLinkingFragment.class, bundle, null, 0, resetStack);
                if (isPushNotification) {
                    trackPushNotification(intent, analyticsWrapper);
                } else {
                    // BOOKING and COLLECTION both report their id under outing_id.
                    String eventType = action == OpenAction.EVENT ? "event_id" :
                                       action == OpenAction.GROUP ? "group_id" : "outing_id";

                    Map<String, Object> props = new ArrayMap<String, Object>();
                    props.put("target_url", intentUri.toString());
                    props.put(eventType, param);
                    if (!TextUtils.isEmpty(intent.getAction())) {
                        props.put("source_application", intent.getAction());
                    }
                    // Query parameters are copied after the id, so one named like eventType
                    // replaces that entry with its own value.
                    for (String queryParam : intentUri.getQueryParameterNames()) {
                        props.put(queryParam, intentUri.getQueryParameter(queryParam));
                    }
                    analyticsWrapper.track(TrackableEvent.APP_OPENS_URL, props);
                }
            } else if (isPushNotification) {
                trackPushNotification(intent, analyticsWrapper);
            } else {
                Map<String, Object> props = new HashMap<>();
                props.put("referrer", "open");
                props.put("referrerUri", String.valueOf(intentUri));
                analyticsWrapper.track(TrackableEvent.INSTALL_REFERRER, props);
            }
            return hasValidAction;
        } else {
            Log.d(TAG, "Coming from external link");
            Bundle bundle = new Bundle();
            // Only the data URI, source and reset flag are forwarded; the intent's action and
            // extras are not.
            bundle.putParcelable(DeepLinkingAsyncFragment.INTENT_DATA, intent.getData());
            bundle.putString(DeepLinkingAsyncFragment.SOURCE, source);
            bundle.putBoolean(DeepLinkingAsyncFragment.RESET_STACK, resetStack);

            fragLauncher.startFragment(DeepLinkingAsyncFragment.class, bundle, null, 0, resetStack);

            return true;
        }
    }

    /**
     * Missing extras come back from getStringExtra as null and are recorded as null values.
     */
    private static void trackPushNotification(Intent intent, AnalyticsWrapper analyticsWrapper) {
        ArrayMap<String, Object> properties = new ArrayMap<>();
        properties.put("Message", intent.getStringExtra("message"));
        properties.put("deal_id", intent.getStringExtra("deal_id"));
        properties.put("payload", intent.getStringExtra("payload"));
        analyticsWrapper.trackImmediately(TrackableEvent.APP_RECEIVED_REMOTE_NOTIFICATION,
                                          properties);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dealProvider = apiProvider.getEndPointProvider(EndPointList.EVENT_GROUP);
        // action is non-null here because launchFragment starts this fragment only when
        // hasValidAction holds, which the switch in onStart relies on.
        action = (OpenAction) getArguments().getSerializable("action");
        param = getArguments().getString("param");
        source = getArguments().getString("source");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start; GROUP and EVENT attach the listener and request the group, while
        // COLLECTION and BOOKING open their screens at once.
        if (!UiUtil.isEmpty(param)) {
            switch (action) {
                case GROUP:
                    dealProvider.addApiProviderListener(this);
                    dealProvider.loadData(param, false);
                    break;
                case EVENT:
                    dealProvider.addApiProviderListener(this);
                    // Both lookups use the same provider and differ only by the "e" prefix on the
                    // key, so event "42" is requested as "e42".
                    dealProvider.loadData("e" + param, false);
                    break;
                case COLLECTION:
                    startCollectionFragment(param);
                    break;
                default:
                    // BOOKING, from a booking path or the outing_id and booking_id query
                    // parameters, lands here.
                    startBookingsFragment();
                    break;
            }
        } else {
            Timber.e(new RuntimeException("DeepLinkingFragment: Empty param"), "Failed to open deep link");
            finish(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removal is unconditional, including for COLLECTION and BOOKING, which never added the
        // listener.
        dealProvider.removeApiProviderListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_deep_linking, container, false);

        // Only the tickets target gets a title; every other action shows an empty one.
        setTitleBarText(action == OpenAction.BOOKING
                        ? getString(R.string.my_tickets_title)
                        : "");

        return mainView;
    }

    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj,
                                  String debugMsg, int errorCode) {
        super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
        // A load failure closes with RESULT_CANCELED and opens no fallback screen.
        finish(Activity.RESULT_CANCELED);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);
        startEventDetailsFragment((EventGroupData) providerData);
    }

    private enum OpenAction {
        EVENT, GROUP, BOOKING, COLLECTION;

        /**
         * Matching is exact and case-sensitive; null or any other text, including "group", returns
         * null.
         */
        static OpenAction fromString(String action) {
            if (action != null) {
                switch (action) {
                    case "event":
                        return EVENT;
                    case "collection":
                        return COLLECTION;
                    case "booking":
                        return BOOKING;
                }
            }
            return null;
        }
    }

    private void startEventDetailsFragment(EventGroupData eventGroup) {
        // The group needs both its event list and description; it is written to MemoryCache before
        // the details activity starts, and the bundle carries only the source.
        if ((eventGroup.eventList != null) && (eventGroup.desc != null)) {
            Bundle data = new Bundle();
            MemoryCache.INSTANCE.updateEventGroup(eventGroup);
            data.putSerializable("source", new EventSource(source));
            finish(Activity.RESULT_OK);
            startActivity(EventGroupDetailsActivity.class, data);
        } else {
            // couldn't load complete data for the event group
            finish(Activity.RESULT_CANCELED);
        }
    }

    private void startBookingsFragment() {
        // param goes through getUuidFromId before being passed as outing_id; for booking_id links
        // it is "0".
        String uuidFromId = EndPointList.BOOKING_POST.getUuidFromId(param);
        Bundle data = new Bundle();
        data.putSerializable("outing_id", uuidFromId);
        data.putString("source", source);
        finish(Activity.RESULT_OK);
        // Make sure next time we open the fragment we get fresh data
        apiProvider.getEndPointProvider(EndPointList.BOOKINGS).invalidateData();
        if (this.isRootOfStack()) {
            startFragmentAsRoot(MyTicketsFragment.class, data);
        } else {
            startFragment(MyTicketsFragment.class, data);
        }
    }

    private void startCollectionFragment(String slug) {
        finish(Activity.RESULT_OK);
        // The slug is placed in an API path, e.g. "summer" becomes "/api/app/collection/summer/";
        // a path equal to COLLECTION_HOME's URL opens the home screen as root, any other is loaded
        // by an event list.
        String collectionUrl = "/api/app/collection/" + slug + "/";
        Bundle data = new Bundle();
        data.putSerializable("source", new EventSource(source));
        if (EndPointList.COLLECTION_HOME.getUrl().equals(collectionUrl)) {
            startFragmentAsRoot(HomeFragment.class, data);
        } else {
            data.putString("url", collectionUrl);
            startFragment(EventListFragment.class, data);
        }
    }
}
