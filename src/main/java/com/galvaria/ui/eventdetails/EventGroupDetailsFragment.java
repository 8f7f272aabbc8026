/*
 * Displays one event group as an image pager with position dots, descriptive text, a day selector,
 * a ticket selector and a checkout button whose action follows the group's buy action. onCreate
 * takes the group from the field or MemoryCache, and setupNewEventGroup derives the currency
 * formatter, the day data source, a preselected day and the display mode from it. createView then
 * builds the whole view from that state, and reloadMainView reruns createView inside the same root
 * after a configuration change or a refreshed group. For groups with performances, choosing a day
 * fetches a performance list and then per-performance availability asynchronously, and
 * availability replies for a superseded list request are ignored. Login, waiting-list posts,
 * bookings and sharing start here, and their outcomes return through onActivityResult and
 * onDataLoaded.
 */
package com.galvaria.ui.eventdetails;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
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
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.api.LikeHandler;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.EventGroupDescData;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.presentation.event_detail.EventGroupDetailsPresenter;
import com.galvaria.proto.WaitingListPost;
import com.galvaria.proto.performance.Performance;
import com.galvaria.proto.performance.PerformanceList;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.settings.SettingsApplication;
import com.galvaria.ui.CategoryIcon;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.animation.AnimationListenerImpl;
import com.galvaria.ui.animation.ReverseInterpolator;
import com.galvaria.ui.animation.ZoomOutPageTransformer;
import com.galvaria.ui.eventbooking.BookingCompletedDialogFragment;
import com.galvaria.ui.eventbooking.BookingFailedDialogFragment;
import com.galvaria.ui.eventbooking.BookingPojo;
import com.galvaria.ui.eventbooking.EventsBookingSummaryFragment;
import com.galvaria.ui.eventbooking.EventsBookingSummaryPresenter;
import com.galvaria.ui.eventbooking.seat_map.SeatMapActivity;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowSelectionMode;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowSelectorView;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.EventReviewsFragment;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.MyTicketsDetailFragment;
import com.galvaria.ui.fragment.ShareBaseFragment;
import com.galvaria.ui.share.ShareEventActivity;
import com.galvaria.ui.widget.ImageViewCircle;
import com.galvaria.ui.widget.NetworkImageView;
import com.galvaria.ui.widget.ObservableScrollView;
import com.galvaria.util.StringUtil;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;

import timber.log.Timber;

/**
 * Shows the details of an event group.
 */
public class EventGroupDetailsFragment extends ShareBaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        EventGroupDetailsPresenter.UserInterface {
    
    // Request codes
    private static final int REQ_WAITING_LIST = 42;
    /**
     * A result other than cancelled reruns onBookNowClicked, so the booking resumes where it
     * stopped for login.
     */
    private static final int REQ_LOGIN = 43;

    /**
     * A RESULT_OK with no data finishes this screen; one carrying a like_uri extra only updates
     * the stored like URI.
     */
    private static final int REQ_MENU_POPUP = 502;
    /**
     * Argument key for a date string parsed with LocalDate.parse; when it matches one of the
     * group's days, that day is selected first.
     */
    public static final String KEY_PRESELECTED_DATE = "preSelectedDate";

    /**
     * Passed with the slider width to NetworkImageView.calculateHeight to size the photo slider.
     */
    public static final float ASPECT_RATIO = 1.6648649F;


    /**
     * The ViewBinder fills this and the other bound fields in createView and clears them in
     * onDestroyView.
     */
    @Bind(R.id.pager) ViewPager viewPager;
    private ImagePagerAdapter imagePagerAdapter;
    /**
     * One dot view per image, created only when there are at least two images; it is null
     * otherwise and after onDestroyView, which setupPhotoCounter checks.
     */
    private View[] pagerDots;
    
    @Bind(R.id.multipleTimes) ViewGroup multipleTimes;
    @Bind(R.id.booking_panel) ViewGroup bookingPanel;
    @Bind(R.id.eventTitle) TextView eventTitle;
    @Bind (R.id.btn_share_event) Button btnShareEvent;
    @Bind (R.id.checkout_button) ViewGroup checkoutButton;
    @Bind (R.id.checkout_counter) TextView checkoutCounter;
    @Bind (R.id.checkout_label) TextView checkoutLabel;
    @Bind (R.id.checkout_sum) TextView checkoutSum;
    @Bind (R.id.toolbar) Toolbar fragmentToolbar;

    /**
     * Copy of the title that takes the place of eventTitle once the toolbar has faded fully out
     * while scrolling.
     */
    View titleOverlay;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Cleared in onDestroy; onActivityResult checks it before forwarding booking results.
     */
    @Nullable
    private EventGroupDetailsPresenter presenter;

    /**
     * Package-visible so setEventGroupData can supply the group before onCreate; if it is still
     * null there, the cached group is used instead.
     */
    EventGroupData eventGroupData;
    private EventGroupDescData eventGroupDescData;

    private EventSource eventSource;
    private EventDetailsDisplayMode mode;
    /**
     * Makes the event-details analytics fire at most once per fragment instance, whether onCreate
     * or setUserVisibleHint triggers it.
     */
    private boolean analyticsSent;
    /**
     * Pager page to restore when the view is rebuilt; reloadMainView stores it and createView
     * reapplies it.
     */
    private int currentPosition = 0;
    private NumberFormat currencyFormatter;

    private RecyclerView dateSelector;

    LikeHandler likeHandler;

    /**
     * Captured once when the fragment is created and used as the reference day when the single
     * date is formatted.
     */
    private final LocalDate TODAY = LocalDate.now();
    private DayDataSource dataSource;
    private String defaultAvailabilityInfo;
    private EndPointProvider waitListProvider;
    private EndPointProvider eventGroupProvider;
    /**
     * True when the arguments carried entry coordinates; showUi sets it back to false.
     */
    private boolean pendingAnimation;
    private ObservableScrollView scrollView;
    /**
     * Screen coordinates of the tapped source, read from the left, right and top arguments, from
     * which the slider animates into place.
     */
    private int animStartLeft;
    private int animStartRight;
    private int animStartTop;
    /**
     * Kept after the entry animation so onBackPressed can play it in reverse.
     */
    private Animation enterAnimation;
    /**
     * Bitmap of the visible page saved by reloadMainView and handed to the new pager adapter; once
     * it is set, hasEnterAnimation reports false.
     */
    private Bitmap imgBmp;
    /**
     * Limits the image-change analytics event to the first page change in this fragment instance.
     */
    boolean userDidChangedImage;

    /**
     * Performance-list request still in flight; starting a new day cancels it, and its own
     * callbacks clear it.
     */
    @Nullable
    private EndPointProvider inProgressPerformanceProvider;
    /**
     * Most recent performance-list request, kept after it completes so availability callbacks can
     * tell whether they still belong to the latest day selection.
     */
    @Nullable
    private EndPointProvider currentPerformanceProvider;
    /**
     * Index of the preselected day in dataSource, or -1 when none was given or none matched.
     */
    private int preSelectedIndex = -1;

    /**
     * Reports an enter animation only until a bitmap has been carried over from a rebuilt view.
     */
    @Override
    public boolean hasEnterAnimation() {
        return imgBmp == null;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback text passed to addAvailability when a performance's availability is recorded.
        defaultAvailabilityInfo = getResources().getString(R.string.availability_info_default);

        // The source may be absent; sendAnalyticsEvent checks for null before reading it.
        eventSource = (EventSource)getArguments().getSerializable("source");
        // A group set through setEventGroupData takes precedence over the cached one.
        if (eventGroupData == null) {
            eventGroupData = MemoryCache.INSTANCE.getEventGroupData();
        }
        // Must run before createView, which reads eventGroupDescData, dataSource, mode and
        // currencyFormatter prepared here.
        setupNewEventGroup(eventGroupData);

        setHasOptionsMenu(true);

        // Listeners are added later: the event group one in onStart, the waiting-list one only
        // when a waitlist post is sent.
        waitListProvider = apiProvider.getEndPointProvider(EndPointList.WAITING_LIST);
        eventGroupProvider = apiProvider.getEndPointProvider(EndPointList.EVENT_GROUP);
        // Sends nothing yet if the fragment is not visible; setUserVisibleHint calls it again when
        // visibility changes.
        sendAnalyticsEvent();

        // Created after the group is set up, because setupTicketSelector hands this presenter to
        // each ticket selector it builds.
        presenter = new EventGroupDetailsPresenter(this);
        likeHandler = new LikeHandler(loadingDialog, analyticsWrapper, this);
    }

    /**
     * Writes the current group to MemoryCache so a recreated fragment whose field is empty reads
     * it back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (eventGroupData != null) {
            MemoryCache.INSTANCE.updateEventGroup(eventGroupData);
        }
    }

    /**
     * Linear search for the first day equal to the preselected date; if that date sits at index 2,
     * preSelectedIndex becomes 2. An empty or unparsable argument returns before the search and
     * leaves the field unchanged.
     */
    private void findPreselectedIndex(DayDataSource dayDataSource) {

        String preselectedDate = getArguments().getString(KEY_PRESELECTED_DATE);
        if (TextUtils.isEmpty(preselectedDate)) {
            return;
        }

        LocalDate preselectedLocalDate;
        try {
            preselectedLocalDate = LocalDate.parse(preselectedDate);
        } catch (DateTimeParseException exception) {
            Timber.e(exception, "Failed to parse preselected date");
            return;
        }

        // Reset just before searching so a date that matches no day leaves -1.
        preSelectedIndex = -1;
        int n = dayDataSource.getSize();
        for (int i = 0; i < n; i++) {
            LocalDate date = dayDataSource.getDateAt(i);
            if (preselectedLocalDate.equals(date)) {
                preSelectedIndex = i;
                return;
            }
        }
    }

    /**
     * The visible fragment may have changed while a reload was running, so the refresh spinner is
     * resynchronised with the provider's loading state.
     */
    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);
        updatePullToRefresh();
    }
    
    /**
     * The fragment draws its own toolbar from its layout instead of using the activity's.
     */
    @Override
    protected boolean hasActivityToolbar() {
        return false;
    }
    
    /**
     * Adds nothing, because setupToolbar inflates the menu directly into fragmentToolbar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Listens for event group reloads only while started. The slider is shown at once unless an
     * entry animation is pending and a bitmap has been kept; the animation's end also calls
     * showUi.
     */
    @Override
    public void onStart() {
        super.onStart();
        eventGroupProvider.addApiProviderListener(this);
        if (!pendingAnimation || imgBmp == null) {
            showUi();
        }
    }

    /**
     * Removes both listeners; removing the waiting-list one also covers a post sent by
     * addToWaitingList whose reply has not arrived yet.
     */
    @Override 
    public void onStop() {
        super.onStop();
        waitListProvider.removeApiProviderListener(this);
        eventGroupProvider.removeApiProviderListener(this);
    }

    /**
     * The reloaded group arrives through onDataLoaded under EVENT_GROUP, which rebuilds the view
     * and stops the spinner.
     */
    @Override
    public void onRefresh() {
        reloadEventGroup();
    }

    /**
     * Visibility can change after onCreate, so analytics get another chance here once the fragment
     * is visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        sendAnalyticsEvent();
    }

    /**
     * Order matters: calcMode reads dataSource, and findPreselectedIndex needs dataSource too.
     * Currency.getInstance rejects a code that is not an ISO 4217 currency with
     * IllegalArgumentException; with two minimum fraction digits, 5 is formatted as 5.00 with that
     * currency's symbol.
     */
    private void setupNewEventGroup(EventGroupData eventGroupData) {
        currencyFormatter = NumberFormat.getCurrencyInstance();
        currencyFormatter.setCurrency(Currency.getInstance(eventGroupData.currencyCode));
        currencyFormatter.setMinimumFractionDigits(2);

        this.eventGroupData = eventGroupData;
        this.eventGroupDescData = this.eventGroupData.desc;

        dataSource = initDataSource(eventGroupData);
        findPreselectedIndex(dataSource);

        calcMode();
    }



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same builder runs again from reloadMainView, so view setup lives in createView
        // rather than here.
        return createView(inflater, container);
    }

    /**
     * Back is handled here only when an entry animation exists. In that case the video icon and
     * booking panel are hidden, the animation runs in reverse, and the screen finishes when it
     * ends; otherwise false leaves back to the default handling.
     */
    @Override
    public boolean onBackPressed() {
        boolean canHandleBack = (getView() != null) && enterAnimation != null;

        if (canHandleBack) {
            View photoSlider = getView().findViewById(R.id.photo_slider);
            photoSlider.findViewById(R.id.playVideoIcon).setVisibility(View.GONE);
            getView().findViewById(R.id.book_panel).setVisibility(View.GONE);

            // Fill-after keeps the slider at the reversed end state, so it does not jump back to
            // full size before finish runs.
            enterAnimation.setFillAfter(true);
            enterAnimation.setInterpolator(new ReverseInterpolator(enterAnimation.getInterpolator()));
            enterAnimation.setAnimationListener(new AnimationListenerImpl() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    finish(Activity.RESULT_CANCELED);
                }
            });
            photoSlider.startAnimation(enterAnimation);
        }
        return canHandleBack;
    }

    /**
     * Dropping the presenter stops onActivityResult from sending booking results to it after
     * destruction.
     */
    @Override
    public void onDestroy() {
        presenter = null;
        super.onDestroy();
    }

    /**
     * The dots belong to the destroyed view hierarchy, so they are dropped together with the bound
     * fields.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        setMenuVisibility(false);
        ButterKnife.unbind(this);
        pagerDots = null;
    }

    /**
     * Maps the number of days to a display mode: 0 gives NO_TIMES, 1 gives SINGLE_DAY, and 2 or
     * more give MULTIPLE_DAY.
     */
    private void calcMode() {
        int numberOfDays = dataSource.getSize();

        if (numberOfDays == 0) {
            mode = EventDetailsDisplayMode.NO_TIMES;
        }
        else if (numberOfDays == 1) {
            mode = EventDetailsDisplayMode.SINGLE_DAY;
        }
        else {
            mode = EventDetailsDisplayMode.MULTIPLE_DAY;
        }
    }

    /**
     * True when there is no ticket selector or nothing is selected in it, since getSelectedTickets
     * returns null in both cases.
     */
    private boolean needToSelectTime() {
        return getSelectedTickets() == null;
    }

    @NonNull
    private DayDataSource initDataSource(EventGroupData eventGroupData) {
        return new DayDataSource(eventGroupData.dateToTimesToEventGroups);
    }

    /**
     * Runs at most once and only while visible. It tracks the details view, adding Search Query
     * when the arguments carry one, posts a view interest unless the source is paging or null, and
     * indexes the screen under the group id.
     */
    private void sendAnalyticsEvent() {
        if (!getUserVisibleHint() || analyticsSent) {
            return;
        }
        analyticsSent = true;

        Map<String, Object> props = new HashMap<>();
        String searchQuery = getArguments().getString("search_query");
        if (searchQuery != null) {
            props.put("Search Query", searchQuery);
        }

        analyticsWrapper.trackEvent(TrackableEvent.EventAction.EVENT_DETAILS, null, eventGroupData, props, eventSource);

        // A null source skips the interest post entirely, as does a source whose name is paging.
        if (eventSource != null && !"paging".equals(eventSource.source)) {
            HashMap<String, String> customerInterest = new HashMap<>();
            customerInterest.put("interest_type", "view");
            customerInterest.put("event_group", eventGroupData.resourceUri);
            apiProvider.getEndPointProvider(EndPointList.CUSTOMER_INTEREST_POST).postData(customerInterest);
        }

        // The id taken from the resource URI forms the app index link, which is indexed under the
        // event name.
        String groupId = EndPointList.EVENT_GROUP.getIdFromUuid(eventGroupData.resourceUri);
        indexView("event?group_id=" + groupId + "&AppIndex=true", eventGroupDescData.eventName);
    }

    /**
     * Reached when the buy action is neither waitlist nor link and the group has no days, so there
     * is nothing that can be booked.
     */
    private void logActionError() {
        Timber.e(new Throwable("Invalid Buy Action"),
                "buyButtonAction = %s\neventName = %s\nresourceUri = %s",
                eventGroupDescData.buyButtonAction, eventGroupDescData.eventName, eventGroupData.resourceUri);
    }

    /**
     * Flashes the selector after the scroll to show where tickets have to be chosen; it does
     * nothing without a view or a selector.
     */
    private void flashTicketSelector() {
        if (getView() != null) {
            EventRowSelectorView eventRowSelectorView = (EventRowSelectorView)getView().findViewById(R.id.ticket_selector);
            if (eventRowSelectorView != null) {
                eventRowSelectorView.runFlashAnimation();
            }
        }
    }

    void setToolbarAlpha(float alpha) {
        fragmentToolbar.setAlpha(alpha);
    }



    /**
     * Sets the slider width to the display width, halved when the columns layout is horizontal,
     * and derives the height from ASPECT_RATIO. A 1080-pixel display with horizontal columns gives
     * a width of 540.
     */
    private void setupOrientation(View root) {
        
        // Adjust slider depending on screen size and layout orientation
        ViewGroup.LayoutParams photoSliderLayout = root.findViewById(R.id.photo_slider).getLayoutParams();
        photoSliderLayout.width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        if (((LinearLayout)root.findViewById(R.id.columns)).getOrientation() == LinearLayout.HORIZONTAL) {
            photoSliderLayout.width /= 2;
        }
        photoSliderLayout.height = NetworkImageView.calculateHeight(ASPECT_RATIO, photoSliderLayout.width);
    }

    /**
     * Shared by onCreateView and reloadMainView. It binds views and fills them from eventGroupData
     * and eventGroupDescData, so setupNewEventGroup must have run first.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {

        View view = inflater.inflate(R.layout.fragment_event_details, container, false);
        ButterKnife.bind(this, view);
        setupToolbar();
        refreshToolbarMenu();

        // getInt returns 0 for a missing key, so these coordinates mean something only when top is
        // present.
        animStartTop = getArguments().getInt("top");
        animStartLeft = getArguments().getInt("left");
        animStartRight = getArguments().getInt("right");

        // The top key alone marks a pending entry animation.
        pendingAnimation = getArguments().containsKey("top");
        getArguments().remove("top"); // Don't re-animate after a configuration change

        btnShareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareEventFragment();
            }
        });

        btnShareEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareEventFragment();
            }
        });

        // The share button shows only when the buy action is book (compared without case) and
        // hideInvite is not set.
        btnShareEvent.setVisibility(getArguments().getBoolean("hideInvite") || !"book".equalsIgnoreCase(eventGroupDescData.buyButtonAction)? View.GONE : View.VISIBLE);

        // The click handler reads videoUrls at the current page index, so videoUrls needs an entry
        // for every page; a null entry means that page has no video and the click does nothing.
        imagePagerAdapter = new ImagePagerAdapter(eventGroupDescData.imgUrls, eventGroupDescData.videoUrls,
                viewPager, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int idx = viewPager.getCurrentItem();
                String mediaUrl = eventGroupDescData.videoUrls[idx];
                if (mediaUrl != null) {
                    showExternalLink(v.getContext(), mediaUrl);
                    analyticsWrapper.trackEvent(TrackableEvent.EventAction.PLAY_EVENT_VIDEO, null, eventGroupData, null, eventSource);
                }
            }
        });
        viewPager.setAdapter(imagePagerAdapter);
        // ZoomOutPageTransformer animates pages during swipes, and true draws them in reverse
        // order.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The flag lives on the fragment, so rebuilding the view does not send the event
                // again.
                if (!userDidChangedImage) {
                    userDidChangedImage = true;
                    analyticsWrapper.trackEvent(TrackableEvent.EventAction.USER_DID_CHANGED_IMAGE, null, eventGroupData, null, eventSource);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // Runs on every scroll frame, so the dot sizes follow the swipe continuously.
                setupPhotoCounter(position, positionOffset);
            }
        });

        final View photoSlider = view.findViewById(R.id.photo_slider);
        // Waits for the first layout so the slider's final position and size are known. It
        // animates from the source rectangle to that place, then removes itself so it runs only
        // once.
        if (pendingAnimation) {
            photoSlider.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    AnimationSet animSet = new AnimationSet(true);
                    animSet.setDuration(300);
                    animSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    animSet.setAnimationListener(new AnimationListenerImpl() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Input is blocked for the 300 ms the set lasts, so taps cannot land
                            // on views that are still moving.
                            animation.startNow();
                            disableTouch(300);
                        }
    
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The slider becomes visible only when the animation has finished.
                            showUi();
                        }
                    });
                    int[] position = new int[2];
                    View photoSlider = getView().findViewById(R.id.photo_slider);

                    photoSlider.getLocationOnScreen(position); // It might have moved

                    int animFinalLeft = position[0];
                    int animFinalTop = position[1];
                    // The right edge is the left edge plus the pager width, and the scale
                    // animation grows from the source width to this width.
                    int animFinalRight = position[0] + viewPager.getWidth();
                    Animation animTranslateImg = EventDetailsAnimationHelper.createTranslateAnimation(photoSlider, animStartLeft , animStartTop, animFinalLeft, animFinalTop);
                    animTranslateImg.setDuration(300);
                    Animation animScaleImg = EventDetailsAnimationHelper.createScaleAnimation(animStartLeft, animStartRight, animFinalLeft, animFinalRight);
                    animScaleImg.setDuration(300);
                    animSet.addAnimation(animScaleImg);
                    animSet.addAnimation(animTranslateImg);
                    // Stored so onBackPressed can reverse the same animation.
                    enterAnimation = animSet;
                    photoSlider.startAnimation(animSet);
                    photoSlider.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            });
        }
        else {
            // Without an entry animation the slider is shown at once, unless there are no images.
            photoSlider.setVisibility(eventGroupDescData.imgUrls == null || eventGroupDescData.imgUrls.length == 0 ? View.GONE : View.VISIBLE);
        }
        ViewGroup pagerPositionDots = (ViewGroup)view.findViewById(R.id.pagePositionDots);
        // A single image gets no dots, and pagerDots stays as it was.
        if (eventGroupDescData.imgUrls != null && eventGroupDescData.imgUrls.length > 1) {
            pagerDots = new View[eventGroupDescData.imgUrls.length];
            for (int i=0; i<eventGroupDescData.imgUrls.length; i++) {
                View dot = getLayoutInflater(null).inflate(R.layout.page_indicator_dot, pagerPositionDots, false);
                pagerPositionDots.addView(dot);
                // The dot background must be a LayerDrawable whose first layer is a
                // GradientDrawable, otherwise these casts throw; its radius is set to 6 dp in
                // pixels.
                GradientDrawable gd = (GradientDrawable)((LayerDrawable)dot.getBackground()).getDrawable(0);
                gd.setGradientRadius(UiUtil.dipToPixels(getResources(), 6));
                pagerDots[i] = dot;
            }
        }
        // Restores the saved page without a smooth scroll, so a rebuilt view opens on the same
        // image with matching dots.
        setupPhotoCounter(currentPosition, 0);
        viewPager.setCurrentItem(currentPosition, false);


        MyTicketsDetailFragment.setupLocationBtn(this, view, eventGroupData);

        setText(view, R.id.eventTitle, eventGroupDescData.eventName);
        setText(view, R.id.eventTitleOverlay, eventGroupDescData.eventName);
        setText(view, R.id.eventSubTitle, eventGroupDescData.eventTagLine);
        setText(view, R.id.eventType, eventGroupDescData.eventType);
        setText(view, R.id.eventPrice, eventGroupData.priceRange);
        setText(view, R.id.eventOfferText, eventGroupDescData.offerText);
        setText(view, R.id.eventDescription, eventGroupDescData.eventDescription);
        setText(view, R.id.eventQuote, eventGroupDescData.quote);
        setText(view, R.id.eventQuoteAuthor, eventGroupDescData.quoteAuthor);
        setText(view, R.id.eventVenueName, eventGroupDescData.venueName);
        setText(view, R.id.eventAddress, eventGroupDescData.venueAddress);

        // The slug selects the icon and colour shared by the type label, the title background and
        // the title overlay.
        CategoryIcon categoryIcon = CategoryIcon.getFromSlug(eventGroupDescData.eventSlug);

        Drawable iconRes = getResources().getDrawable(categoryIcon.icon);
        TextView eventType = (TextView)view.findViewById(R.id.eventType);

        eventType.setCompoundDrawablesWithIntrinsicBounds(iconRes, null, null, null);
        eventType.setTextColor(categoryIcon.colour);
        eventTitle.setBackgroundColor(categoryIcon.colour);

        titleOverlay = view.findViewById(R.id.eventTitleOverlay);
        titleOverlay.setBackgroundColor(categoryIcon.colour);

        // The original price is handled only for groups without performances; for other groups the
        // view keeps its layout default.
        if (!eventGroupData.hasPerformances()) {
            TextView priceOriginal = (TextView)view.findViewById(R.id.priceOriginal);
            if (eventGroupData.originalPriceSummary != null) {
                priceOriginal.setVisibility(View.VISIBLE);
                priceOriginal.setText(eventGroupData.originalPriceSummary);
            }
            else {
                priceOriginal.setVisibility(View.GONE);
            }
        }

        View attendingPanel = view.findViewById(R.id.attending_panel);

        // The panel is hidden when there is no sweetener; otherwise its text, colour, rounding and
        // image come from the sweetener.
        if (eventGroupDescData.sweetener == null) {
            attendingPanel.setVisibility(View.GONE);
        } else {
            TextView sweetenerText = (TextView)attendingPanel.findViewById(R.id.attending_text);
            sweetenerText.setText(eventGroupDescData.sweetener.getText());
            sweetenerText.setTextColor(UiUtil.getSolidColor(eventGroupDescData.sweetener.getTextColor(), 0));

            String imageUrl = eventGroupDescData.sweetener.getImage();
            ImageViewCircle profileImage = (ImageViewCircle)attendingPanel.findViewById(R.id.sweetener_icon);
            profileImage.setRoundingEnabled(eventGroupDescData.sweetener.isImageNeedsRounding());

            // An empty URL sets the placeholder directly; otherwise the placeholder serves as both
            // the default and the error image while the URL loads.
            if (TextUtils.isEmpty(imageUrl)) {
                profileImage.setImageResource(R.drawable.profile_small_placeholder);
            } else {
                profileImage.setDefaultImageResId(R.drawable.profile_small_placeholder);
                profileImage.setErrorImageResId(R.drawable.profile_small_placeholder);
                profileImage.setImageUrl(imageUrl, false);
            }
        }

        View ratingPanel = view.findViewById(R.id.rating_panel);
        if (eventGroupDescData.feedback == null) {
            ratingPanel.setVisibility(View.GONE);
        } else {
            // The raw rating goes through EventReviewsFragment.getRemappedRating before it reaches
            // the bar.
            float rating = EventReviewsFragment.getRemappedRating(eventGroupDescData.feedback.getRating());
            RatingBar ratingBar = (RatingBar)ratingPanel.findViewById(R.id.rating_bar);
            ratingBar.setRating(rating);
            int commentCount = eventGroupDescData.feedback.getCommentCount();

            final int commentResId;
            // Chooses the plural form: 0 or fewer use the none string, 1 the singular, and
            // anything else the count string, where {0} becomes the number, so 3 turns {0} into 3.
            if (commentCount <= 0) {
                commentResId = R.string.rating_event_count_none;
            } else if (commentCount == 1){
                commentResId = R.string.rating_event_count_one;
            } else {
                commentResId = R.string.rating_event_count;
            }
            String ratingCount = ratingPanel.getResources().getString(commentResId);
            ratingCount = ratingCount.replace("{0}", String.valueOf(commentCount));
            setText(ratingPanel, R.id.rating_text, ratingCount);

            // With no comments the listener is null, so the panel does nothing when tapped.
            ratingPanel.setOnClickListener(commentCount <= 0 ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle data = new Bundle();
                    data.putString("feedback_uri", eventGroupDescData.feedback.getResourceUri());
                    startFragment(EventReviewsFragment.class, data);

                    Map<String, Object> extraProps = new HashMap<>();
                    // The score tracked is the raw rating halved, so a rating of 8 is sent as 4.0.
                    extraProps.put("review_score", eventGroupDescData.feedback.getRating() / 2.0);
                    extraProps.put("total_comments ", eventGroupDescData.feedback.getCommentCount());
                    analyticsWrapper.trackEvent(TrackableEvent.EventAction.EVENT_PAGE_COMMENTS, null, eventGroupData, extraProps, null);
                }
            });
        }

        // Offer text and the quote panel are hidden when their text is empty.
        view.findViewById(R.id.eventOfferText).setVisibility(UiUtil.isEmpty(eventGroupDescData.offerText) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.quotePanel).setVisibility(UiUtil.isEmpty(eventGroupDescData.quote) ? View.GONE : View.VISIBLE);

        dateSelector = (RecyclerView)view.findViewById(R.id.dateSelector);
        // Days are listed horizontally, left to right.
        dateSelector.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh);
        // Moves the spinner down by the pull_to_refresh_height dimension.
        swipeRefreshLayout.setProgressViewOffset(true, 0, view.getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_height));
        setSwipeRefreshColorScheme(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);



        // Runs after dateSelector has been found, because setupTicketDates may set an adapter on
        // it.
        setupOrientation(view);
        setupTicketDates(view);

        scrollView = (ObservableScrollView)view.findViewById(R.id.eventItemDetails);
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                // Alpha falls from 1 to 0 as the scroll reaches the slider height. With a height
                // of 600 and y of 150 it is 0.75; at y of 600 or more it is 0 or below, and min
                // caps it at 1 for negative y.
                float alpha = 1 - y / (float)photoSlider.getHeight();
                alpha = Math.min(1, alpha);
                setToolbarAlpha(alpha);

                // The overlay title appears only once alpha reaches 0 or less, when the slider has
                // scrolled out of view.
                titleOverlay.setVisibility(alpha > 0 ? View.INVISIBLE : View.VISIBLE);

                // The overlay is resized to eventTitle only when their sizes differ, so most
                // scroll events do not request a layout.
                if (titleOverlay.getVisibility() == View.VISIBLE && (titleOverlay.getMeasuredWidth() != eventTitle.getWidth() || titleOverlay.getMeasuredHeight() != eventTitle.getHeight())) {
                    titleOverlay.getLayoutParams().height = eventTitle.getHeight();
                    titleOverlay.getLayoutParams().width = eventTitle.getWidth();
                    titleOverlay.requestLayout();
                }
            }
        });
        // The scroll view does not save or restore its own position, so a rebuilt view starts at
        // the top.
        scrollView.setSaveEnabled(false);
        // Hidden until scrolling first reveals it.
        titleOverlay.setVisibility(View.INVISIBLE);

        return view;
    }

    /**
     * Inflates the favourite menu, sends navigation clicks to the activity's back handling, and
     * colours the status bar from the category colour mixed with black at 0.2. The host must be a
     * FragmentLauncherActivity or the cast throws.
     */
    private void setupToolbar() {
        fragmentToolbar.inflateMenu(R.menu.menu_event_details);
        fragmentToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        CategoryIcon categoryIcon = CategoryIcon.getFromSlug(eventGroupData.desc.eventSlug);
        int statusBarColour = UiUtil.mix(getResources().getColor(R.color.black), categoryIcon.colour, 0.2f);

        FragmentLauncherActivity activity = (FragmentLauncherActivity) getActivity();
        activity.transitionStatusBarColor(statusBarColour);
    }

    /**
     * Wired by the ViewBinder's debouncing listener on checkout_button.
     */
    @OnClick(R.id.checkout_button)
    public void onCheckoutTapped() {
        onBookNowClicked();
    }

    /**
     * Branches on buyButtonAction, ignoring case: waitlist joins the waiting list, link opens the
     * external link, and anything else books the selected tickets. Each branch needs ensureLogin
     * to succeed; when it does not, a REQ_LOGIN result other than cancelled calls this method
     * again.
     */
    private void onBookNowClicked() {
        if ("waitlist".equalsIgnoreCase(eventGroupDescData.buyButtonAction)) {
            if (ensureLogin(REQ_LOGIN, LoginFragment.Mode.BOOKING)) {
                addToWaitingList();
            }
        } else if ("link".equalsIgnoreCase(eventGroupDescData.buyButtonAction)) {
            if (ensureLogin(REQ_LOGIN, LoginFragment.Mode.BOOKING)) {
                showExternalLink(getContext(), eventGroupDescData.buyButtonActionLink);
                analyticsWrapper.trackEvent(TrackableEvent.EventAction.OPEN_EVENT_LINK, null, eventGroupData, null, eventSource);
            }
        } else {
            // With no days there is nothing to book, so only an error is logged. With days but no
            // selection the view scrolls to the selector and flashes it.
            if (mode != EventDetailsDisplayMode.NO_TIMES) {
                Map<EventSellableItemRow, Integer> selectedTicketTypes = getSelectedTickets();
                if (selectedTicketTypes == null) {
                    scrollToTicketSelection();
                    flashTicketSelector();
                } else if (ensureLogin(REQ_LOGIN, LoginFragment.Mode.BOOKING)){
                    showBookingFragment(selectedTicketTypes);
                }
            } else {
                logActionError();
            }
        }
    }

    /**
     * Rebuilds dataSource from the current group, loads the preselected day or the first one, then
     * shows either the day selector or the single date. NO_TIMES shows neither.
     */
    private void setupTicketDates(View root) {
        dataSource = initDataSource(eventGroupData);

        // -1 means no preselected day, so loading starts at index 0.
        int index = preSelectedIndex == -1 ? 0 : preSelectedIndex;

        setupUiAfterTicketSelection(index);

        if (mode == EventDetailsDisplayMode.MULTIPLE_DAY) {

            dateSelector.setVisibility(View.VISIBLE);
            dateSelector.setAdapter(new DaySelectorAdapter(new OnDaySelectedListener() {
                @Override
                public void onDaySelectionChanged(int index) {
                    loadContentForDayAtIndex(index, true);
                }
            }, dataSource, preSelectedIndex));
            dateSelector.scrollToPosition(index);

        } else if (mode == EventDetailsDisplayMode.SINGLE_DAY) {
            TextView singleDate = (TextView)root.findViewById(R.id.singleDate);
            singleDate.setVisibility(View.VISIBLE);
            singleDate.setText(StringUtil.shortFormatDayString(dataSource.getDateAt(0), TODAY));
        }
    }

    /**
     * Called from the day adapter and the retry button. It recomputes the mode, loads the day,
     * optionally scrolls, and tracks the chosen date in ISO format.
     */
    void loadContentForDayAtIndex(final int index, boolean scrollToTicketSelection) {
        calcMode();
        setupUiAfterTicketSelection(index);
        if (scrollToTicketSelection) {
            // The Handler uses the calling thread's looper, so the scroll runs on a later pass of
            // the message loop, after the current work on the ticket area.
            new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    scrollToTicketSelection();
                    return true;
                }
            }).sendEmptyMessage(0);
        }

        LocalDate selectedDate = dataSource.getDateAt(index);

        analyticsWrapper.track()
                .withEventGroup(eventGroupData)
                .withKeyValue("date_selected", selectedDate.format(DateTimeFormatter.ISO_LOCAL_DATE))
                .withEventSource(eventSource)
                .withEvent(TrackableEvent.EventAction.TICKET_DATE_SELECT);
    }

    /**
     * Clears the container first, so a repeated call replaces the selector instead of stacking
     * another. preventBasket limits selection to a single ticket type.
     */
    private void setupTicketSelector(int dayIndex) {
        multipleTimes.removeAllViews();
        if (mode != EventDetailsDisplayMode.NO_TIMES) {
            multipleTimes.addView(
                    EventRowSelectorView.newInstance(getContext(), eventGroupData.preventBasket? EventRowSelectionMode.SINGLE_TYPE_SELECTION: EventRowSelectionMode.MULTI_TYPE_SELECTION,
                            eventGroupData, eventSource, currencyFormatter, presenter, dataSource.getBookingOptionsDataSourceFor(dayIndex)));
        }
    }

    /**
     * The first menu item is taken as the favourite item, and its icon reflects whether likeUri is
     * set. The click listener likes or unlikes the group and refreshes the icon once the change
     * succeeds.
     */
    void refreshToolbarMenu() {
        if (eventGroupData != null) {
            MenuItem item = fragmentToolbar.getMenu().getItem(0);
            if (eventGroupData.likeUri == null) {
                item.setIcon(R.drawable.ic_favorite_feed_small);
            } else {
                item.setIcon(R.drawable.ic_favorite);
            }
            fragmentToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    boolean handled = false;
                    switch (item.getItemId()) {
                        case R.id.menu_item_favorite:
                            // When ensureLogin returns false the click is reported as not handled
                            // and nothing changes.
                            if (likeHandler.ensureLogin()) {
                                if (eventGroupData.likeUri == null) {
                                    likeHandler.like(eventGroupData, new LikeHandler.SimpleOnLikeChangedListener() {
                                        @Override
                                        public void onUpdateSuccess() {
                                            SettingsApplication settings = YPlanApplication.getInstance().getApiProvider().getSettingsApplication();
                                            boolean favouriteAddedBefore = settings.hasFavouriteBeenAddedBefore();

                                            // The snackbar with its link into MainActivity appears
                                            // only the first time a favourite is added, using the
                                            // flag kept in settings.
                                            if (!favouriteAddedBefore) {
                                                settings.setFavouriteAdded();
                                                UiUtil.showAddedToFavoritesSnackbar(viewPager, new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Bundle data = new Bundle();
                                                        data.putInt("tabToOpen", 1);
                                                        startActivity(MainActivity.class, data);
                                                    }
                                                });
                                            }

                                            refreshToolbarMenu();
                                        }
                                    });
                                } else {
                                    likeHandler.unlike(eventGroupData, new LikeHandler.SimpleOnLikeChangedListener() {
                                        @Override
                                        public void onUpdateSuccess() {
                                            refreshToolbarMenu();
                                        }
                                    });
                                }
                                handled = true;
                            }
                            break;
                    }
                    return handled;
                }
            });
        }
    }


    /**
     * Builds the selector for the day, then scrolls after 50 ms so the new selector has been laid
     * out before its position is measured. It does nothing once the view is gone.
     */
    private void updateUiAfterReceivingSection(final int dayIdx) {
        View rootView = getView();
        if (rootView != null) {
            setupTicketSelector(dayIdx);

            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToTicketSelection();
                }
            }, 50);

        }
    }


    /**
     * Replaces the container's content with a retry panel whose button reloads the same day and
     * scrolls to it.
     */
    private void showRetryButton(final int dayIdx) {
        View rootView = getView();
        if (rootView != null) {
            multipleTimes.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // With attachToRoot true, inflate returns multipleTimes itself, so the button is
            // searched for within the container.
            Button retryButton = (Button)ButterKnife.findById(
                    inflater.inflate(R.layout.availability_retry_panel, multipleTimes, true),
                    R.id.retry_btn);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadContentForDayAtIndex(dayIdx, true);
                }
            });
        }
    }

    /**
     * Fills the container with a loading indicator, replacing whatever was in it.
     */
    private void setupLoadingIndicator() {
        multipleTimes.removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.performance_loading_indicator, multipleTimes, true);
    }

    /**
     * Scrolls only when the bottom of the ticket container lies at or beyond the view height, to
     * the booking panel's top minus the title height; a top of 1200 and a title of 100 scroll to
     * 1100.
     */
    void scrollToTicketSelection() {
        if (getView() != null) {
            int[] multipleTimesScreenPosition = new int[2];
            multipleTimes.getLocationOnScreen(multipleTimesScreenPosition);

            int windowHeight = getView().getHeight();

            if (multipleTimesScreenPosition[1] + multipleTimes.getHeight() >= windowHeight) {
                int y = bookingPanel.getTop();
                y -= eventTitle.getHeight();
                scrollView.smoothScrollTo(0, y);
            }
        }
    }

    /**
     * Rebuilds the view in place, so layout resources for the new configuration, such as the
     * column orientation, are applied.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        reloadMainView();
    }

    /**
     * Rebuilds the main view inside the existing root view.
     */
    private void reloadMainView() {

        // Without a view there is nothing to rebuild, and the saved page and bitmap stay as they
        // are.
        ViewGroup rootView = (ViewGroup)getView();
        if (rootView != null) {
            // store the current index
            currentPosition = viewPager.getCurrentItem();

            // Keep the current image for the rebuilt pager
            NetworkImageView networkImageView = (NetworkImageView)viewPager.findViewWithTag("img"+currentPosition);
            if (networkImageView != null) {
                imgBmp = networkImageView.getImageBitmap();
                imagePagerAdapter.setImgBmp(imgBmp);
            }

            // inflate the new view
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The old children are removed before createView binds the fields to the new
            // hierarchy.
            rootView.removeAllViews();
            View newView =  createView(inflater, rootView);

            // Replace content with new view
            rootView.addView(newView);
        }
    }

    /**
     * Do all the appropriate UI functions to show the latest section
     * @param dayIdx the index of the selected section
     */
    private void setupUiAfterTicketSelection(final int dayIdx) {
        // With no days nothing is loaded, but the mode and checkout button are still reset. Groups
        // with performances fetch the day's performance list; others build the selector straight
        // from the data source.
        if (dataSource.getSize() != 0) {
            if (eventGroupData.hasPerformances()) {
                setupLoadingIndicator();
                String url = formatAvailabilityUrl(dayIdx);
                Timber.d("URL %s", url);

                // Cancels a request for a previously chosen day so its list is not applied to the
                // new one.
                if (inProgressPerformanceProvider != null) {
                    inProgressPerformanceProvider.cancelLoading();
                    inProgressPerformanceProvider = null;
                }

                final EndPointProvider provider = apiProvider.getPerformancesProvider(url);
                inProgressPerformanceProvider = provider;
                // currentPerformanceProvider outlives completion, unlike the in-progress field, so
                // availability replies can still be matched to it.
                currentPerformanceProvider = provider;
                provider.addApiProviderListener(new ApiProviderListener() {
                    @Override
                    public void onDataLoaded(EndPointProvider provider, Object providerData) {
                        // The listener removes itself, so each provider delivers to it only once.
                        inProgressPerformanceProvider = null;
                        provider.removeApiProviderListener(this);
                        Timber.d("Received a performance list");
                        final EndPointProvider performanceProvider = provider;
                        final PerformanceList performanceList = (PerformanceList) providerData;

                        // A performance with inline availability is added and the UI is refreshed
                        // at once; otherwise its availability is fetched separately. The selector
                        // is rebuilt after each performance added, so three inline performances
                        // build it three times.
                        for (final Performance performance : performanceList.getObjects()) {
                                if (performance.getInlinedAvailability() != null) {
                                    eventGroupData.addAvailability(performance, eventGroupDescData, defaultAvailabilityInfo);
                                    updateUiAfterReceivingSection(dayIdx);
                                } else {
                                    final EndPointProvider availabilityProvider = apiProvider.getAvailabilityProvider(performance.getAvailabilityUrl());
                                    availabilityProvider.addApiProviderListener(new ApiProviderListener() {
                                        @Override
                                        public void onDataLoaded(EndPointProvider provider1, Object providerData1) {
                                            availabilityProvider.removeApiProviderListener(this);
                                            eventGroupData.addAvailability(performance, eventGroupDescData, defaultAvailabilityInfo);
                                            // An availability reply whose list request has been
                                            // replaced by a newer day selection still records its
                                            // availability, but the UI is left alone.
                                            if (performanceProvider == currentPerformanceProvider) {
                                                updateUiAfterReceivingSection(dayIdx);
                                            }
                                        }

                                        @Override
                                        public void onDataLoadedError(EndPointProvider provider1, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                                            availabilityProvider.removeApiProviderListener(this);
                                            // Errors from a superseded request are likewise kept
                                            // from replacing the current day's content with a
                                            // retry panel.
                                            if (performanceProvider == currentPerformanceProvider) {
                                                showRetryButton(dayIdx);
                                            }
                                        }
                                    });
                                    availabilityProvider.loadData();
                                }
                        }
                    }

                    @Override
                    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
                        inProgressPerformanceProvider = null;
                        provider.removeApiProviderListener(this);
                        showRetryButton(dayIdx);
                    }
                });
                // The listener is attached before loading starts, so the reply cannot be missed.
                provider.loadData();
            }
            else {
                setupTicketSelector(dayIdx);
            }
        }

        // The mode is recomputed from the current data source before the checkout label is chosen.
        calcMode();
        resetCheckoutButton();
    }

    @NonNull
    private String formatAvailabilityUrl(int dayIdx) {
        return eventGroupData.resourceUri +
                "performance/?days_per_page=1&num_tickets=1&try_inline_availability=y&page_start=" +
                dataSource.getDateAt(dayIdx).toString();
    }

    /**
     * Invalidating first makes loadData fetch again instead of returning the provider's stored
     * data; the reply is handled under EVENT_GROUP in onDataLoaded.
     */
    private void reloadEventGroup() {
        String eventGroupId = EndPointList.EVENT_GROUP.getIdFromUuid(eventGroupData.resourceUri);
        eventGroupProvider.invalidateData();
        eventGroupProvider.loadData(eventGroupId, false);
    }

    /**
     * Goes ahead only when ensureUserDetails succeeds; otherwise a REQ_WAITING_LIST result other
     * than cancelled calls it again. The reply hides the dialog and removes the listener in
     * onDataLoaded.
     */
    private void addToWaitingList() {
        if (ensureUserDetails(REQ_WAITING_LIST, R.string.user_detail_t_and_c)) {
            loadingDialog.show(true);
            WaitingListPost waitListReq = new WaitingListPost();
            waitListReq.setEventGroup(eventGroupData.resourceUri);
            waitListProvider.addApiProviderListener(this);
            waitListProvider.postData(waitListReq);

            analyticsWrapper.trackEvent(TrackableEvent.EventAction.WAITLIST_ATTEMPTED, null, eventGroupData, null, eventSource);
        }
    }

    private void showShareEventFragment() {
        // Tracks the share and opens the share activity with the event bundle.
        Bundle data = buildEventBundle();
        analyticsWrapper.trackEvent(TrackableEvent.EventAction.SHARE_EVENT, null, eventGroupData, null, null);
        startActivity(ShareEventActivity.class, data);
    }

    @NonNull
    private Bundle buildEventBundle() {
        Bundle data = new Bundle();
        MemoryCache.INSTANCE.updateEventGroup(eventGroupData);
        data.putSerializable("source", eventSource);
        data.putString("title", eventGroupDescData.eventName);
        return data;
    }

    /**
     * Converts each selected row into its booking option with the same quantity; rows that share
     * an option collapse into one entry holding the last quantity. It then opens the summary for a
     * result and tracks the checkout attempt.
     */
    private void showBookingFragment(@NonNull Map<EventSellableItemRow, Integer> selectedRows) {
        Map<EventBookingOption, Integer> selectedOptions = new ArrayMap<>();
        for (Map.Entry<EventSellableItemRow, Integer> row : selectedRows.entrySet()) {
            selectedOptions.put(row.getKey().getEventBookingOption(), row.getValue());
        }

        Class<EventsBookingSummaryFragment> summaryFragmentClass = EventsBookingSummaryFragment.class;
        BookingPojo bookingPojo = BookingPojo.newBuilder()
                .withEventSource(eventSource)
                .withEventTitle(eventGroupDescData.eventName)
                .withEventBookingOptions(selectedOptions)
                .buildForDeals();
        Bundle data = EventsBookingSummaryFragment.createBundleWithBookingPojo(bookingPojo);
        startFragmentForResult(this, EventsBookingSummaryFragment.REQ_BOOKING_REQUEST, summaryFragmentClass, data);
        analyticsWrapper.trackDealFromBookingPojo(TrackableEvent.EventAction.CHECKOUT_ATTEMPTED, bookingPojo, eventGroupData, null);
    }

    /**
     * Returns null when there is no view, no selector, or an empty selection, so callers treat
     * null as nothing chosen.
     */
    @Override
    @Nullable
    public Map<EventSellableItemRow, Integer> getSelectedTickets() {
        if (getView() == null) {
            return null;
        } else {
            EventRowSelectorView eventRowSelectorView = (EventRowSelectorView)getView().findViewById(R.id.ticket_selector);
            if (eventRowSelectorView == null) {
                return null;
            } else {
                Map<EventSellableItemRow, Integer> result = eventRowSelectorView.getSelectedTicketTypes();
                if (result.isEmpty()) {
                    result = null;
                }
                return result;
            }
        }
    }

    /**
     * Fills the share texts by replacing {0} with the event name and, in the description, {1} with
     * the venue name; the link and picture come from the event's website and image URLs.
     */
    @Override
    public Bundle getShareFacebookBundle() {
        String caption = getString(R.string.share_deal_by_fb_caption);
        String linkName = getString(R.string.share_deal_by_fb_link_name).replace("{0}", eventGroupDescData.eventName);

        String description = getString(R.string.share_deal_by_fb_description);
        description = description.replace("{0}", eventGroupDescData.eventName);
        description = description.replace("{1}", eventGroupDescData.venueName);

        Bundle params = new Bundle();
        params.putString("name", linkName);
        params.putString("caption", caption);
        params.putString("description", description);
        params.putString("link", eventGroupDescData.websiteUrl);
        params.putString("picture", eventGroupDescData.imgUrl);
        return params;
    }


    /**
     * Returns the mail subject, the message and the website URL. Short text tries five string
     * resources and then a fallback, keeping the first message of at most 140 characters after the
     * URL is appended and the placeholders are replaced.
     */
    @Override
    public String[] getShareIntentParams(Intent intent, boolean isShortText) {
        String mailSubject = getString(R.string.share_event_subject).replace("{0}", eventGroupDescData.eventName);
        String msg = null;

        if (isShortText) {
            final int[] strIds = {R.string.share_deal_by_twitter_text1, R.string.share_deal_by_twitter_text2, R.string.share_deal_by_twitter_text3, R.string.share_deal_by_twitter_text4, R.string.share_deal_by_twitter_text5, 0};
            for (int strId : strIds) {
                if (strId == 0) {
                    // The fallback keeps up to 102 characters of the name plus an ellipsis, so a
                    // 150-character name becomes 105 characters before the URL. As the last
                    // candidate it is used even when still longer than 140.
                    msg = eventGroupDescData.eventName.substring(0, Math.min(102, eventGroupDescData.eventName.length()) ) + "...";
                } else {
                    msg = getString(strId);
                }
                if (!TextUtils.isEmpty(eventGroupDescData.websiteUrl)) {
                    msg += " " + eventGroupDescData.websiteUrl;
                }

                msg = msg.replace("{0}", apiProvider.getSettingsApplication().getTwitterId());
                msg = msg.replace("{1}", eventGroupDescData.eventName);
                msg = msg.replace("{2}", eventGroupDescData.venueName);
                if (msg.length() <= 140) {
                    break;
                }
            }

        } else {
            msg = getString(R.string.share_deal_by_mail_text)
                    .replace("{0}", eventGroupDescData.eventName)
                    .replace("{1}", eventGroupDescData.websiteUrl);
        }

        return new String[]{
                mailSubject,
                msg,
                eventGroupDescData.websiteUrl
        };
    }

    /**
     * Maps -1 to the cancelled event, 0 to the attempted event with title, type, UUID and venue,
     * and any other value to the completed invite with its UUID. props must not be null for 0 or
     * other values.
     */
    @Override
    public TrackableEvent onShareAnalytics(int action, Map<String, Object> props) {
        TrackableEvent res;
        switch (action) {
            case -1:
                res = TrackableEvent.INVITE_TO_EVENT_CANCELLED;
                break;
            case 0:
                res = TrackableEvent.INVITE_TO_EVENT_ATTEMPTED;
                props.put("Title", eventGroupDescData.eventName);
                props.put("Type", eventGroupDescData.eventType);
                props.put("UUID", eventGroupData.resourceUri);
                props.put("Venue", eventGroupDescData.venueName);
                break;
            default:
                props.put("UUID", eventGroupData.resourceUri);
                res = TrackableEvent.INVITE_TO_EVENT;
                break;
        }
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This check stands apart from the chain below; the login and waiting-list codes differ,
        // so at most one of the two reruns.
        if (requestCode == REQ_LOGIN && resultCode != Activity.RESULT_CANCELED) {
            onBookNowClicked();
        }

        if (requestCode == REQ_WAITING_LIST && resultCode != Activity.RESULT_CANCELED) {
            addToWaitingList();
        } else if (requestCode == 104) {
            analyticsWrapper.trackGooglePlusOne(resultCode, "");
        } else if (requestCode == EventsBookingSummaryFragment.REQ_BOOKING_REQUEST) {
            // Booking results reach the presenter only while it exists; the seat map uses the same
            // request code, so its results land here too.
            if (presenter != null) {
                if (resultCode == EventsBookingSummaryPresenter.RESULT_ERROR) {
                    presenter.onPurchaseFailed(data.getStringExtra(EventsBookingSummaryFragment.REQ_PURCHASE_RESULT_MESSAGE));
                } else if (resultCode == Activity.RESULT_OK) {
                    presenter.onPurchaseSuccessful();
                }
            }
        } else if (requestCode == REQ_MENU_POPUP && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                finish(Activity.RESULT_OK);
            } else if (data.hasExtra("like_uri")) {
                eventGroupData.likeUri = data.getStringExtra("like_uri");
            }
        }
    }

    /**
     * The current dot shrinks from 1 to 0.667 as offset goes from 0 to 1, the next dot grows from
     * 0.667 to 1, and all others stay at 0.667. At an offset of 0.5 both moving dots are about
     * 0.83.
     */
    void setupPhotoCounter(int index, float offset) {
        if (pagerDots != null) {
            for (int i=0; i<pagerDots.length; i++) {
                float scale;
                if (index == i) {
                    scale = 1f - 0.333f * offset;
                } else if (index + 1 == i) {
                    scale = 1f - (1f-offset) * 0.333f;
                } else {
                    scale = 0.667f;
                }
                View dot = pagerDots[i];
                dot.setScaleX(scale);
                dot.setScaleY(scale);
            }
        }
    }

    /**
     * Shows the slider unless there are no images and marks the entry animation as done; the flag
     * is cleared even without a view.
     */
    private void showUi() {
        View mainView = getView();
        if (mainView != null) {
            mainView.findViewById(R.id.photo_slider).setVisibility(eventGroupDescData.imgUrls == null || eventGroupDescData.imgUrls.length == 0 ? View.GONE : View.VISIBLE);
        }
        pendingAnimation = false;
    }

    @Override
    public void finish(int resultCode) {
        if (getTargetFragment() == null) {
            super.finish(Activity.RESULT_OK);
        } else {
            ((BaseFragment)getTargetFragment()).finish(Activity.RESULT_OK);
        }
    }

    /**
     * Providers whose endpoint is not an EndPointList are ignored. A waiting-list reply closes the
     * dialog, removes the listener, shows the confirmation and tracks it. An event-group reply is
     * applied only when its resource URI matches this group, and then the view is rebuilt.
     */
    @Override
    public void onDataLoaded(EndPointProvider provider, Object providerData) {
        super.onDataLoaded(provider, providerData);
        if (!(provider.getEndPoint() instanceof EndPointList)) {
            return;
        }
        switch ((EndPointList) provider.getEndPoint()) {

        case WAITING_LIST:
            loadingDialog.hide(false);
            waitListProvider.removeApiProviderListener(this);
            
            showWaitListConfirmationDialog(providerData);
            
            analyticsWrapper.trackEvent(TrackableEvent.EventAction.WAITLIST_CONFIRMED, null, eventGroupData, null, eventSource);
            break;
        case EVENT_GROUP:
            EventGroupData eventGroupData = (EventGroupData)providerData;
            if (this.eventGroupData.resourceUri.equals(eventGroupData.resourceUri)) {
                setupNewEventGroup(eventGroupData);
                reloadMainView();
            }
            break;
        default:
            break;
        }
        // Also runs after the waiting-list reply, so the refresh spinner always reflects the event
        // group provider.
        updatePullToRefresh();
    }

    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorObj, String debugMsg, int errorCode) {
        super.onDataLoadedError(provider, errorObj, debugMsg, errorCode);
        updatePullToRefresh();
    }

    /**
     * Expects the reply to be a map whose _extra map holds a message string; any other shape is
     * logged and the notification shows an empty message.
     */
    private void showWaitListConfirmationDialog(Object serverReply) {
        String msg = "";
        try {
            @SuppressWarnings("unchecked")
            Map<String, Object> serverMsg = (Map<String, Object>)serverReply;
            msg = (String)((Map<String, Object>)serverMsg.get("_extra")).get("message");
        } catch (Exception e) {
            Timber.e(e, "Error showing waitlist confirmation dialog");
        }
        showNotification(null, msg, R.string.btn_OK);
    }
    
    /**
     * Links containing youtube are aimed at the YouTube app; when no activity in that package can
     * handle them, the package is cleared so any handler can open the link.
     */
    void showExternalLink(Context ctx, String mediaUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
        if (mediaUrl.contains("youtube")) {
            intent.setPackage("com.google.android.youtube");
            List<ResolveInfo> resInfos = ctx.getPackageManager().queryIntentActivities(intent, 0);
            if (resInfos.isEmpty()) {
                intent.setPackage(null);
            }
        }
        startActivity(intent);
    }    

    /**
     * Both fields can still be null before onCreate or createView has run, and then nothing is
     * changed.
     */
    private void updatePullToRefresh() {
        if (eventGroupProvider != null && swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(eventGroupProvider.isLoading());
        }
    }

    /**
     * Has effect on the initial setup only when called before onCreate, which otherwise falls back
     * to the cached group.
     */
    public void setEventGroupData(EventGroupData eventGroupData) {
        this.eventGroupData = eventGroupData;
    }

    @Override
    public void openSeatMapScreen(EventBookingOption uniqueSelectedPerformance) {
        // Uses the booking request code, so the seat map's outcome is handled like a summary
        // screen result.
        startActivityForResult(SeatMapActivity.withPerformance(getActivity(), uniqueSelectedPerformance, eventSource), EventsBookingSummaryFragment.REQ_BOOKING_REQUEST);
    }

    @Override
    public void showBookingCompletedDialog() {
        BookingCompletedDialogFragment.newInstance().show(getActivity().getSupportFragmentManager(), "BookingCompleted");
    }

    @Override
    public void showBookingFailedMessage(@NonNull String message) {
        BookingFailedDialogFragment.newInstance(message).show(getActivity().getSupportFragmentManager(), "BookingFailed");
    }

    @Override
    public void reloadEventDetails() {
        reloadEventGroup();
    }

    @Override
    public void resetCheckoutButton() {
        checkoutCounter.setVisibility(View.GONE);
        checkoutSum.setVisibility(View.GONE);

        if (eventGroupData.isOnSale && needToSelectTime()) {
            checkoutLabel.setText(R.string.btn_checkout_label);
        } else {
            checkoutLabel.setText(eventGroupDescData.buyButtonCtaText);
        }
    }

    @Override
    public void updateCheckoutButtonWith(int ticketCount, double ticketTotal) {
        String ticketCountString = getString(R.string.ticket_counter_label, ticketCount);

        checkoutCounter.setVisibility(View.VISIBLE);
        checkoutCounter.setText(ticketCountString);

        String labelString = getString(R.string.btn_checkout_label);
        checkoutLabel.setText(labelString);

        String totalString = currencyFormatter.format(ticketTotal);

        checkoutSum.setVisibility(View.VISIBLE);
        checkoutSum.setText(totalString);
    }

    @Override
    public void resetShareButton() {
        btnShareEvent.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideShareButton() {
        btnShareEvent.setVisibility(View.GONE);
    }

}
