/*
 * Shows one ticket booking, taken from the fragment arguments, as a detail screen: event and venue
 * text, the holder's name, redeem instructions, a feedback form and one row per ticket with a
 * barcode link and a sharing button. Each sharing button either opens the share screen or sends a
 * PATCH that changes that ticket's sharing status. Any PATCH result, success or error, makes the
 * fragment invalidate and reload the bookings list. When the list arrives, the entry with the same
 * event group URI replaces the held booking and the screen is redrawn; if no entry matches, the
 * screen closes. The bookings and single-booking listeners live from onViewCreated to
 * onDestroyView. The feedback and patch listeners are added only when the user acts, and all four
 * are removed in onDestroyView. The class also builds share texts, launches calendar and map apps,
 * offers a support-call menu item and reports analytics.
 */
package com.galvaria.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.EndPointRequest;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.data.EventData;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.data.TicketGroupData;
import com.galvaria.data.TicketShareStatus;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.proto.Ticket;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.settings.SettingsUser;
import com.galvaria.ui.EventGroupDetailsActivity;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.eventbooking.BookingCompletedDialogFragment;
import com.galvaria.ui.widget.FeedbackView;
import com.galvaria.ui.widget.TicketDetailSingleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

public class MyTicketsDetailFragment extends ShareBaseFragment {

    /**
     * The booking on screen, which every render reads. checkForUpdate replaces it with a freshly
     * loaded copy whenever one with the same event group resourceUri arrives.
     */
    private BookingData booking;
    /**
     * Bookings list endpoint. onCreate reads it to choose the feedback popup, and it is reloaded
     * after every ticket PATCH result.
     */
    private EndPointProvider bookingProvider;
    private EndPointProvider bookingPostProvider;
    /**
     * Its listener is registered only after the user submits feedback, so FEEDBACK results reach
     * onDataLoaded only from then on.
     */
    private EndPointProvider feedbackProvider;
    /**
     * Its listener is registered each time a sharing action is clicked, so the PATCH result
     * reaches onDataLoaded or onDataLoadedError.
     */
    private EndPointProvider ticketPatchProvider;
    /**
     * Set when a claimable ticket is claimed. The next updateUi shows the booking-completed dialog
     * once and clears the flag. A PATCH error clears it so no dialog appears.
     */
    private boolean doTicketPrintoutOnNextUpdate;
    /**
     * Request code for the share screen. onActivityResult shows the loading dialog only for this
     * code with RESULT_OK.
     */
    public static final int SHARE_SEND_CODE = 124;
    private String analyticsSource;
    /**
     * Status of the ticket whose sharing button was last clicked. trackShareTicketResult pairs it
     * with the PATCH outcome to choose the analytics event.
     */
    private TicketShareStatus analyticsClickTickShareStatus;

    /**
     * Builds the arguments this fragment expects; onCreate reads the "booking" and "source" keys
     * back.
     */
    public static Bundle dataWithBookingAndSource(BookingData booking, String analyticsSource) {
        Bundle data = new Bundle();
        data.putSerializable("booking", booking);
        data.putSerializable("source", analyticsSource);
        return data;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        bookingProvider = apiProvider.getEndPointProvider(EndPointList.BOOKINGS);
        // The booking must be present in the arguments; every later step dereferences it.
        booking = (BookingData) getArguments().getSerializable("booking");

        // when ticket needs feedback, check our internal tracking now to start popup
        if (booking.needsFeedback()) {
            // Copies the list already held by the bookings provider, so this step relies on that
            // provider having loaded data before this screen opens.
            List<BookingData> bookingSorted = new ArrayList<BookingData>(((BookingsData) bookingProvider.getData()).bookingList);
            SettingsUser settingsUser = YPlanApplication.getInstance().getApiProvider().getSettingsUser();
            String lastRatedTicket = settingsUser.getLastSplashRatedEvent();
            // Walks the bookings in list order and stops at whichever comes first: the last rated
            // booking, or this one. With list [A, B, C] and B last rated, opening C stops at B and
            // changes nothing, while opening A records A. If neither is in the list, nothing is
            // recorded.
            for (BookingData bookingInList : bookingSorted) {
                if (TextUtils.equals(lastRatedTicket, bookingInList.resourceUri)) {
                    // break, we already started a rating pop up for this
                    break;
                } else if (TextUtils.equals(bookingInList.resourceUri, booking.resourceUri)) {
                    // this is a rating pop up that is turning up now
                    settingsUser.setLastSplashRatedEvent(booking.resourceUri);
                    break;
                }
            }
        }

        bookingPostProvider = apiProvider.getEndPointProvider(EndPointList.BOOKING_POST);
        feedbackProvider = apiProvider.getEndPointProvider(EndPointList.FEEDBACK);
        ticketPatchProvider = apiProvider.getEndPointProvider(EndPointList.TICKET_PATCH);

        // Only bookings that are not past get an options menu, so past bookings never show the
        // call-support item.
        setHasOptionsMenu(!booking.isPast());

        analyticsSource = getArguments().getString("source");
        analyticsWrapper.pageView("Ticket", analyticsSource);
        // The receive-ticket flow counts as initiated when the booking holds at least one ticket
        // that can be claimed.
        if (booking.containsClaimableTicket()) {
            analyticsWrapper.track().withKeyValue("source", analyticsSource).withEvent(TrackableEvent.RECEIVE_TICKET_INITIATED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_tickets_detail, container, false);

        FeedbackView feedbackView = (FeedbackView) view.findViewById(R.id.feedback);
        TextView previousTextView = (TextView) view.findViewById(R.id.previousFeedback);
        // Links the previous-feedback text to the form before updateUi hands the booking to the
        // form.
        feedbackView.setPrevFeedbackView(previousTextView);

        // updateUi may call finish here when the booking has no people, but the inflated view is
        // still returned.
        updateUi(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here and removing in onDestroyView means data callbacks arrive only while
        // getView() is non-null, which updateUi depends on.
        bookingProvider.addApiProviderListener(this);
        bookingPostProvider.addApiProviderListener(this);
    }

    @Override
    protected boolean hasActivityToolbar() {
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bookingProvider.removeApiProviderListener(this);
        bookingPostProvider.removeApiProviderListener(this);
        feedbackProvider.removeApiProviderListener(this);
        ticketPatchProvider.removeApiProviderListener(this);
    }

    /**
     * Redraws the whole screen from the booking field. It runs on the first view creation and
     * again after each refresh, so every step must tolerate being repeated.
     */
    private void updateUi(final View view) {
        // A people count of zero closes the screen with RESULT_OK instead of rendering an empty
        // booking.
        if (booking.peopleCount == 0) {
            finish(Activity.RESULT_OK);
            return;
        }
        final EventGroupDescData eventGroupDescData = booking.eventGroupData.desc;

        FeedbackView feedback = (FeedbackView) view.findViewById(R.id.feedback);
        // After submission, the listener is registered so the FEEDBACK result shows a toast, hides
        // this loading dialog and redraws.
        feedback.setOnDataSubmittedListener(new FeedbackView.OnDataSubmittedListener() {

            @Override
            public void onDataSubmitted() {
                feedbackProvider.addApiProviderListener(MyTicketsDetailFragment.this);
                loadingDialog.show(true);
            }
        });
        feedback.setBooking(booking);

        final String userName = apiProvider.getSettingsUser().getFullName();

        setText(view, R.id.eventTitle, eventGroupDescData.eventName);
        setText(view, R.id.userName, userName);
        setText(view, R.id.eventVenueName, eventGroupDescData.venueName);
        setText(view, R.id.eventAddress, eventGroupDescData.venueAddress);

        setText(view, R.id.date, booking.formatFullEventDateAndTime(getActivity()));
        setText(view, R.id.instructions, booking.redeemInstructions);

        view.findViewById(R.id.eventTitle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                showEvent();
            }
        });

        view.findViewById(R.id.btnEventDate).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the start time at click time from whichever booking is current then, not
                // the one present when the listener was created.
                launchCalendar(MyTicketsDetailFragment.this, eventGroupDescData, booking.getEventStartTime());
            }
        });
        setupLocationBtn(this, view, booking.eventGroupData);

        ViewGroup ticketLayout = (ViewGroup) view.findViewById(R.id.tickets);
        // Clears the rows from the previous render; without this, each refresh would append a
        // second copy of every ticket.
        ticketLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Adds one row per ticket across all ticket groups, in group order and then ticket order.
        for (TicketGroupData ticketGroup : booking.ticketGroupList) {
            for (final Ticket ticket : ticketGroup.ticketList) {
                TicketDetailSingleView ticketView = (TicketDetailSingleView) inflater.inflate(R.layout.list_my_tickets_detail_item, ticketLayout, false);
                OnClickListener shareButtonOnClick = null;
                float alpha = 1;
                String shareButtonText = null;
                // Maps the sharing status to a button. SHAREABLE opens the share screen.
                // SHARE_REQUESTED and CLAIMED PATCH the status back to SHAREABLE. CLAIMABLE
                // PATCHes it to CLAIMED. SHARED gets no button and is faded to 0.4 alpha. Any
                // other status gets no button at full alpha.
                if (TicketShareStatus.SHAREABLE.str.equals(ticket.getSharingStatus())) {
                    shareButtonText = getString(R.string.share_ticket_sharer_send_to_friend);
                    shareButtonOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            trackShareTicketClick(TrackableEvent.SHARE_TICKET_INITIATED, TicketShareStatus.SHAREABLE);
                            Bundle args = new Bundle();
                            args.putSerializable("ticket", ticket);
                            // The listener is registered before the share screen opens, so
                            // TICKET_PATCH results reach this fragment while that screen is open.
                            // The loading dialog appears only once the screen returns RESULT_OK.
                            ticketPatchProvider.addApiProviderListener(MyTicketsDetailFragment.this);
                            startFragmentForResult(MyTicketsDetailFragment.this, SHARE_SEND_CODE, TicketShareFragment.class, args);
                        }
                    };
                } else if (TicketShareStatus.SHARE_REQUESTED.str.equals(ticket.getSharingStatus())) {
                    shareButtonText = getString(R.string.share_ticket_sharer_claim_ticket);
                    shareButtonOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show(true);
                            trackShareTicketClick(TrackableEvent.SHARE_TICKET_CLAIM_BACK_ATTEMPTED, TicketShareStatus.SHARE_REQUESTED);
                            HashMap<String, String> patch = new HashMap<String, String>();
                            patch.put("sharing_status", TicketShareStatus.SHAREABLE.str);
                            ticketPatchProvider.addApiProviderListener(MyTicketsDetailFragment.this);
                            // The endpoint id is derived from the ticket's resource URI. No local
                            // state changes here; the row updates only after the bookings reload
                            // that follows the result.
                            ticketPatchProvider.patchData(EndPointList.TICKET_PATCH.getIdFromUuid(ticket.getResourceUri()), patch);
                        }
                    };
                } else if (TicketShareStatus.CLAIMABLE.str.equals(ticket.getSharingStatus())) {
                    shareButtonText = getString(R.string.share_ticket_sharee_claim_ticket);
                    shareButtonOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show(true);
                            trackShareTicketClick(TrackableEvent.RECEIVE_TICKET_ATTEMPTED, TicketShareStatus.CLAIMABLE);
                            HashMap<String, String> patch = new HashMap<String, String>();
                            patch.put("sharing_status", TicketShareStatus.CLAIMED.str);
                            ticketPatchProvider.addApiProviderListener(MyTicketsDetailFragment.this);
                            ticketPatchProvider.patchData(EndPointList.TICKET_PATCH.getIdFromUuid(ticket.getResourceUri()), patch);
                            // The flag is set after the request is sent. On success, the reload
                            // leads through checkForUpdate to updateUi, which shows the dialog. On
                            // error, onDataLoadedError clears the flag.
                            doTicketPrintoutOnNextUpdate = true;
                        }
                    };
                } else if (TicketShareStatus.CLAIMED.str.equals(ticket.getSharingStatus())) {
                    shareButtonText = getString(R.string.share_ticket_sharee_sent_back);
                    shareButtonOnClick = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadingDialog.show(true);
                            trackShareTicketClick(TrackableEvent.RECEIVE_TICKET_REJECTED, TicketShareStatus.CLAIMED);
                            HashMap<String, String> patch = new HashMap<String, String>();
                            patch.put("sharing_status", TicketShareStatus.SHAREABLE.str);
                            ticketPatchProvider.addApiProviderListener(MyTicketsDetailFragment.this);
                            ticketPatchProvider.patchData(EndPointList.TICKET_PATCH.getIdFromUuid(ticket.getResourceUri()), patch);
                        }
                    };
                } else if (TicketShareStatus.SHARED.str.equals(ticket.getSharingStatus())) {
                    alpha = 0.4f;
                }
                // Tapping the row opens the barcode screen with the ticket title, the barcode URL
                // and the event group's scrollable-barcode setting.
                ticketView.setup(inflater, ticket, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startFragment(BarcodeFragment.class,
                                BarcodeFragment.newData(ticket.getTitle(), ticket.getBarcodeUrl(),
                                        booking.eventGroupData.barcodeScrollable));
                    }
                }, shareButtonOnClick, ticket.getSharingText(),
                        ticket.getSharingProfile() != null ? ticket.getSharingProfile().getImage() : null, ticket.getTitle(),
                        shareButtonText, alpha);
                ticketLayout.addView(ticketView);
            }
        }

        setTitleBarText(R.string.title_my_ticket);

        // Runs after the rows are rebuilt, so the dialog opens over the refreshed ticket list.
        if (doTicketPrintoutOnNextUpdate) {
            BookingCompletedDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "BookingCompleted");
            doTicketPrintoutOnNextUpdate = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the share screen shows the loading dialog; checkForUpdate
        // hides it when the refreshed booking arrives.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SHARE_SEND_CODE) {
                loadingDialog.show(true);
            }
        }
    }

    /**
     * Static so other fragments can reuse it. The listener reads the venue fields at click time
     * from the given event group.
     */
    public static void setupLocationBtn(final BaseFragment frag, View mainView, final EventGroupData eventGroupData) {

        mainView.findViewById(R.id.btnEventLocation).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                EventGroupDescData eventGroupDescData = eventGroupData.desc;
                // Gives "lat,lng", for example "51.5,-0.12". With venue "Hall" and address "1
                // Road", the query becomes "?q=51.5,-0.12(Hall%2C%201%20Road)" because Uri.encode
                // escapes the comma and spaces.
                String uriLocation = eventGroupDescData.venueLatitude + "," + eventGroupDescData.venueLongitude;
                String uriAddress = "?q=" + uriLocation + "(" + Uri.encode(eventGroupDescData.venueName + ", " + eventGroupDescData.venueAddress) + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + uriLocation + uriAddress));
                // Asks the package manager whether any installed activity accepts the geo intent
                // before launching it.
                List<ResolveInfo> resInfos = view.getContext().getPackageManager().queryIntentActivities(intent, 0);
                // fall back to the web map when no app handles geo URIs
                if (resInfos.isEmpty()) {
                    // Keeps ACTION_VIEW and the same query part, so the web map receives the same
                    // coordinates and label.
                    intent.setData(Uri.parse("http://maps.google.com/" + uriAddress));
                }
                frag.startActivity(intent);
                // The map-open event is tracked for every click, whether the geo app or the web
                // fallback opens.
                YPlanApplication.getInstance().getAnalyticsWrapper().trackEvent(TrackableEvent.EventAction.EVENT_PAGE_MAP, null, eventGroupData, null, null);
            }
        });
    }

    private static long lastMapLaunchTime;

    /**
     * Puts the event group into the memory cache, because the details activity receives only its
     * resource URI under "selectedEvent".
     */
    private void showEvent() {
        Bundle data = new Bundle();
        MemoryCache.INSTANCE.updateEventGroup(booking.eventGroupData);
        data.putSerializable("source", new EventSource("my_ticket"));
        data.putString("selectedEvent", booking.eventGroupData.resourceUri);
        startActivity(EventGroupDetailsActivity.class, data);
    }

    @SuppressLint("NewApi")
    private static void launchCalendar(BaseFragment frag, EventGroupDescData eventGroupDescData, ZonedDateTime startTime) {

        // Converts to epoch milliseconds, dropping sub-second precision. The end is always three
        // hours after the start, so a 19:00 start gives a 22:00 end.
        long beginTime = startTime.toEpochSecond() * 1000, endTime = startTime.plusHours(3).toEpochSecond() * 1000;
        Intent intent = new Intent(Intent.ACTION_INSERT).setData(Events.CONTENT_URI).putExtra(Events.TITLE, eventGroupDescData.eventName)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginTime).putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                .putExtra(Events.DESCRIPTION, eventGroupDescData.eventDescription).putExtra(Events.EVENT_LOCATION, eventGroupDescData.venueAddress)
                .putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
        frag.startActivity(intent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        String supportPhone = apiProvider.getSettingsApplication().getSupportPhone();
        // The item is added only when a support phone number is configured; its icon is tinted
        // white with SRC_IN.
        if (!UiUtil.isEmpty(supportPhone)) {
            MenuItem item = menu.add(0, R.id.menu_item_call_support, 0, R.string.btn_call_us);

            Drawable phone = getResources().getDrawable(R.drawable.ic_menu_call);
            phone.setColorFilter(getResources().getColor(R.color.YWhite), PorterDuff.Mode.SRC_IN);
            item.setIcon(phone);

            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is returned unchanged, even when this method handles the call item
        // itself.
        final boolean res = super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_item_call_support) {
            String supportPhone = apiProvider.getSettingsApplication().getSupportPhone();
            UiUtil.dialPhone(getActivity(), supportPhone, R.string.btn_call_us, R.string.dialog_cannot_phone_message);
            analyticsWrapper.track(TrackableEvent.TICKET_SUPPORT_CALL_ATTEMPTED);
        }
        return res;
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);

        // Dispatches on the endpoint's identity, so each provider's data is cast to the type that
        // endpoint returns.
        EndPointRequest event = provider.getEndPoint();
        if (event == EndPointList.BOOKING_POST) {
            // single booking loaded
            BookingData bookingData = (BookingData) providerData;
            // A booking for a different event group returns false here and is ignored.
            checkForUpdate(bookingData);

        } else if (event == EndPointList.BOOKINGS) {
            // all bookings loaded; close when this booking is no longer among them
            BookingsData bookingsData = (BookingsData) providerData;
            // The first booking with the same event group wins. If none matches, the loop ends and
            // the screen closes, for example after this booking has disappeared from the list.
            for (BookingData bookingData : bookingsData.bookingList) {
                if (checkForUpdate(bookingData)) {
                    return;
                }
            }
            finish(Activity.RESULT_OK);

        } else if (event == EndPointList.FEEDBACK) {
            Toast.makeText(getActivity(), R.string.rating_confirmation, Toast.LENGTH_LONG).show();
            loadingDialog.hide(false);
            // Redraws with the booking already held rather than reloading it.
            updateUi(getView());
        } else if (event == EndPointList.TICKET_PATCH) {
            // reload booking data to get updated ticket list state
            bookingProvider.invalidateData();
            bookingProvider.loadData();
            // Success is tracked as soon as the PATCH succeeds, before the reload finishes.
            trackShareTicketResult(true);
        }
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String errorMsg, int errorCode) {
        super.onDataLoadedError(provider, errorObj, errorMsg, errorCode);
        if (provider.getEndPoint() == EndPointList.TICKET_PATCH) {
            // On a PATCH error the flag is cleared so no dialog appears, and the bookings are
            // still reloaded so the rows match the server's state.
            doTicketPrintoutOnNextUpdate = false;
            bookingProvider.invalidateData();
            bookingProvider.loadData();
            trackShareTicketResult(false);
        }
    }

    private void trackShareTicketClick(TrackableEvent trackableEventName, TicketShareStatus ticketStatus) {
        // The status is stored for the later result event; only the click event is sent now.
        analyticsClickTickShareStatus = ticketStatus;
        analyticsWrapper.track(trackableEventName);
    }

    private void trackShareTicketResult(boolean isSuccess) {
        if (booking != null) {
            TrackableEvent.EventAction evtType = null;
            // Only SHAREABLE, SHARE_REQUESTED and CLAIMABLE map to a result event. For a CLAIMED
            // click, or no click yet, evtType stays null and nothing is tracked.
            if (analyticsClickTickShareStatus == TicketShareStatus.SHAREABLE) {
                if (isSuccess) {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_SUCCEEDED;
                } else {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_FAILED;
                }
            } else if (analyticsClickTickShareStatus == TicketShareStatus.SHARE_REQUESTED) {
                if (isSuccess) {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_CLAIM_BACK_SUCCEEDED;
                } else {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_CLAIM_BACK_FAILED;
                }
            } else if (analyticsClickTickShareStatus == TicketShareStatus.CLAIMABLE) {
                if (isSuccess) {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_ACCEPT_SUCCEEDED;
                } else {
                    evtType = TrackableEvent.EventAction.SHARE_TICKET_ACCEPT_FAILED;
                }
            }
            if (evtType != null) {
                // Builds one entry per ticket group, each that group's booked deal, in the same
                // order as the groups.
                EventData[] selectedEvents = new EventData[booking.ticketGroupList.length];
                for (int i = 0; i < selectedEvents.length; i++) {
                    TicketGroupData ticketGroup = booking.ticketGroupList[i];
                    selectedEvents[i] = ticketGroup.bookedDeal;
                }
                analyticsWrapper.trackEvent(evtType, selectedEvents, booking.eventGroupData, null, new EventSource(analyticsSource));
            }
        }
    }

    private boolean checkForUpdate(BookingData updatedBooking) {
        // Bookings are matched by event group resourceUri, not by the booking's own URI. A match
        // replaces the whole booking, redraws and hides the loading dialog.
        if (TextUtils.equals(updatedBooking.eventGroupData.resourceUri, booking.eventGroupData.resourceUri)) {
            booking = updatedBooking;
            updateUi(getView());
            loadingDialog.hide(false);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public Bundle getShareFacebookBundle() {
        // Fills the placeholders: {0} is the event name in the link name and description, and {1}
        // is the today/tomorrow date in the description.
        EventGroupDescData dealDesc = booking.eventGroupData.desc;
        Bundle params = new Bundle();
        String caption = getString(R.string.share_booking_by_fb_caption);
        String linkName = getString(R.string.share_booking_by_fb_link_name);
        linkName = linkName.replace("{0}", dealDesc.eventName);
        String description = getString(R.string.share_booking_by_fb_description);
        description = description.replace("{0}", dealDesc.eventName);
        description = description.replace("{1}", booking.formatEventDateWithTodayTomorrow(getActivity()));
        params.putString("name", linkName);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", dealDesc.websiteUrl);
        params.putString("picture", dealDesc.imgUrl);
        return params;
    }

    @Override
    public String[] getShareIntentParams(Intent it, boolean twitter) {
        EventGroupDescData dealDesc = booking.eventGroupData.desc;
        String subject = getString(R.string.share_event_subject);
        subject = subject.replace("{0}", dealDesc.eventName);
        // The subject takes the event name as {0} and the relative day as {1}.
        subject = subject.replace("{1}", booking.getEventDateRelativeDay(getActivity()));
        String msg = null;

        if (twitter) {
            // try the texts in order until one fits into 140 characters
            final int[] strIds = new int[] {R.string.share_booking_by_twitter_text1, R.string.share_booking_by_twitter_text2,
                    R.string.share_booking_by_twitter_text3,
                    R.string.share_booking_by_twitter_text4, R.string.share_booking_by_twitter_text5};
            // Each text gets the URL appended before the placeholders are filled, and the length
            // check counts the full result. If none fits within 140 characters, msg keeps the
            // fifth text at its full length.
            for (int i = 0; i < strIds.length; i++) {
                msg = getString(strIds[i]);
                if (!TextUtils.isEmpty(dealDesc.websiteUrl)) {
                    msg += " " + dealDesc.websiteUrl;
                }
                msg = msg.replace("{0}", dealDesc.eventName);
                msg = msg.replace("{1}", dealDesc.venueName);
                msg = msg.replace("{2}", booking.formatEventDateWithTodayTomorrow(getActivity()));
                msg = msg.replace("{3}", apiProvider.getSettingsApplication().getTwitterId());
                if (msg.length() <= 140) {
                    break;
                }
            }
        } else {
            msg = getString(R.string.share_booking_by_mail_text);
            msg = msg.replace("{0}", dealDesc.eventName);
            msg = msg.replace("{1}", dealDesc.venueName);
            msg = msg.replace("{2}", booking.formatEventDateWithTodayTomorrow(getActivity()));
            // The mail text replaces "{3}" with the website URL, or with nothing when it is missing.
            // This differs from the Twitter path, which appends the URL only when it is non-empty.
            msg = msg.replace("{3}", dealDesc.websiteUrl != null ? dealDesc.websiteUrl : "");
        }
        // Returned in this order: subject, message, image URL.
        return new String[] {subject, msg, dealDesc.imgUrl};
    }

    @Override
    public TrackableEvent onShareAnalytics(int result, Map<String, Object> params) {
        TrackableEvent trackableEvent;
        EventGroupData deal = booking.eventGroupData;
        // Result 0 means the invite was attempted and -1 means it was cancelled; any other value
        // counts as sent. The event group UUID is added to the params in every case except cancel.
        switch (result) {
            case 0:
                trackableEvent = TrackableEvent.TICKET_INVITE_ATTEMPTED;
                params.put("UUID", deal.resourceUri);
                break;
            case -1:
                trackableEvent = TrackableEvent.TICKET_INVITE_CANCELLED;
                break;
            default:
                trackableEvent = TrackableEvent.TICKET_INVITE;
                params.put("UUID", deal.resourceUri);
                break;
        }
        return trackableEvent;
    }

}
