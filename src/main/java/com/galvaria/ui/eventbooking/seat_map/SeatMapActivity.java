/*
 * Hosts the seat-map booking screen: it builds a SeatMapPresenter from interactions, converters
 * and a formatter, then carries out the presenter's UserInterface calls by showing, hiding and
 * animating views. onCreate binds the views, reads the booking option and event source from the
 * intent, and passes them with the cached event group data to presenter.onUiReady. The presenter
 * then switches the screen between a warming-up view, the map with its checkout and legend panel,
 * and a full error panel. It also slides the checkout part in or out through translationY and
 * raises short snackbar errors, keeping the latest one in errorSnackbar. Button clicks and the
 * booking summary's result flow back to the presenter, and a successful booking is passed up to
 * this screen's caller before it closes.
 */
package com.galvaria.ui.eventbooking.seat_map;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.data.EventGroupData;
import com.galvaria.data.api.model.mapper.ApiColorConverter;
import com.galvaria.data.api.model.mapper.ApiSeatConverter;
import com.galvaria.data.svg.SvgToSeatMapConverter;
import com.galvaria.data_source.MemoryCache;
import com.galvaria.domain.SimpleAndroidThreadHandler;
import com.galvaria.domain.ThreadHandler;
import com.galvaria.domain.model.Seat;
import com.galvaria.domain.model.SeatBlock;
import com.galvaria.domain.model.SeatSection;
import com.galvaria.domain.seat_map.LoadAvailabilityInteraction;
import com.galvaria.domain.seat_map.LoadSeatMapInteraction;
import com.galvaria.domain.session.IsUserLoggedInInteraction;
import com.galvaria.presentation.eventbooking.seat_map.SeatMapPresenter;
import com.galvaria.proto.performance.ApiSeat;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.ui.eventbooking.BookingPojo;
import com.galvaria.ui.eventbooking.EventsBookingSummaryActivity;
import com.galvaria.ui.eventbooking.EventsBookingSummaryFragment;
import com.galvaria.ui.eventbooking.EventsBookingSummaryPresenter;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.model.SeatMap;
import com.galvaria.ui.model.mapper.AndroidUiFormatter;
import com.galvaria.ui.model.mapper.UiFormatter;
import com.galvaria.ui.widget.PriceLegendView;
import com.galvaria.ui.widget.SeatMapView;
import com.galvaria.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

import timber.log.Timber;

public class SeatMapActivity extends AppCompatActivity implements SeatMapPresenter.UserInterface {
    /**
     * Request code used when showLoginScreen starts the login screen for a result.
     */
    private static final int REQUEST_CODE_LOGIN = 0x1061;

    /**
     * Intent extra keys shared by withPerformance, which writes them, and onCreate, which reads
     * them; both values travel as Serializable.
     */
    private static final String PARAM_EVENT_BOOKING_OPTION = "eventBookingOption";
    private static final String PARAM_DEAL_SOURCE = "dealSource";

    /**
     * These fields are set by ButterKnife.bind in onCreate and are null before that call.
     */
    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.seatMapView)
    SeatMapView seatMapView;

    @Bind(R.id.priceLegendView)
    PriceLegendView priceLegendView;

    // this panel includes the checkoutPanel
    @Bind(R.id.checkoutAndLegend)
    View checkoutAndLegendPanel;

    @Bind(R.id.checkoutPanel)
    View checkoutPanel;

    @Bind(R.id.ticketAndPriceView)
    TextView ticketAndPriceView;

    @Bind(R.id.sectionNameView)
    TextView sectionNameView;

    @Bind(R.id.checkoutButton)
    Button checkoutButton;

    @Bind(R.id.restrictedViewWarningView)
    View restrictedViewWarningView;

    @Bind(R.id.errorPanel)
    View errorPanel;

    @Bind(R.id.errorMessageView)
    TextView errorMessageView;

    @Bind(R.id.tryButton)
    Button tryButton;

    @Bind(R.id.warmingUpView)
    View warmingUpView;

    /**
     * Stored once in onCreate so that setTitle and setSubtitle can write to it directly.
     */
    private ActionBar supportActionBar;

    /**
     * Holds the most recent snackbar from showSnackbarError; it is null until the first one, and
     * each new error replaces it.
     */
    @Nullable
    private Snackbar errorSnackbar;

    private SeatMapPresenter presenter;

    /**
     * Builds the intent this screen expects: onCreate reads both extras back by these keys and
     * casts them to these types.
     */
    public static Intent withPerformance(@NonNull Activity from, @NonNull EventBookingOption eventBookingOption,
                                         @NonNull EventSource eventSource) {
        Intent intent = new Intent(from, SeatMapActivity.class);
        intent.putExtra(PARAM_EVENT_BOOKING_OPTION, eventBookingOption);
        intent.putExtra(PARAM_DEAL_SOURCE, eventSource);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seat_map);
        // Binding has to happen before any field is used below, including the toolbar passed to
        // setSupportActionBar.
        ButterKnife.bind(this);

        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.medium_grey));
        }

        setSupportActionBar(toolbar);
        supportActionBar = getSupportActionBar();
        assert supportActionBar != null; // forces android studio to know this is not null
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // getSerializableExtra returns null for a missing key, and that null is passed straight on
        // to onUiReady.
        EventBookingOption eventBookingOption = (EventBookingOption) getIntent().getSerializableExtra(
                PARAM_EVENT_BOOKING_OPTION);
        EventSource eventSource = (EventSource) getIntent().getSerializableExtra(PARAM_DEAL_SOURCE);

        ApiColorConverter apiColorConverter = new ApiColorConverter();
        ApiSeatConverter apiSeatConverter = new ApiSeatConverter(apiColorConverter);
        SvgToSeatMapConverter svgSeatMapConverter = new SvgToSeatMapConverter();
        ApiProvider apiProvider = YPlanApplication.getInstance().getApiProvider();
        // The Handler is tied to the main looper, so anything it runs executes on the UI thread,
        // where views may be changed.
        ThreadHandler threadHandler = new SimpleAndroidThreadHandler(new Handler(Looper.getMainLooper()));
        LoadSeatMapInteraction loadSeatMapInteraction = new LoadSeatMapInteraction(threadHandler, svgSeatMapConverter);
        LoadAvailabilityInteraction loadAvailabilityInteraction = new LoadAvailabilityInteraction(apiProvider,
                apiSeatConverter);
        IsUserLoggedInInteraction isUserLoggedInInteraction = new IsUserLoggedInInteraction(
                YPlanApplication.getInstance().getCommsProcessor());
        UiFormatter uiFormatter = new AndroidUiFormatter();
        AnalyticsWrapper analyticsTracker = YPlanApplication.getInstance().getAnalyticsWrapper();

        // Every dependency is created per activity instance, except the ApiProvider, comms
        // processor and analytics wrapper, which come from the application object.
        presenter = new SeatMapPresenter(this, loadSeatMapInteraction, loadAvailabilityInteraction,
                isUserLoggedInInteraction, uiFormatter, analyticsTracker);
        // The view gets the presenter before onUiReady starts loading.
        seatMapView.setPresenter(presenter);

        // Event group data comes from the process-wide MemoryCache rather than from the intent.
        presenter.onUiReady(eventBookingOption, MemoryCache.INSTANCE.getEventGroupData(), eventSource);
    }

    @Override
    public void setTitle(@NonNull String title) {
        supportActionBar.setTitle(title);
    }

    @Override
    public void setSubtitle(@NonNull ZonedDateTime performanceStartTime) {
        String eventTimeStr = StringUtil.formatTimeString(this, performanceStartTime);
        String eventDateStr = StringUtil.formatMediumDate(this, performanceStartTime);
        // Shows the start time first, then a middle dot, then the medium-format date; both parts
        // are formatted by StringUtil with this context.
        supportActionBar.setSubtitle(eventTimeStr + " \u00b7 " + eventDateStr);
    }

    @Override
    public void showLoadingSeatMap() {
        // Hides the map, the checkout and legend panel, and the error panel, so only the
        // warming-up view is on screen.
        seatMapView.setVisibility(View.GONE);
        checkoutAndLegendPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.GONE);
        warmingUpView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoadingSeatMap() {
        // left blank intentionally, the warming up view is hidden in hideLoadingAvailability()
    }

    @Override
    public void showSeatMap(@NonNull SeatMap seatMap) {
        // Unlike hideLoadingAvailability, this leaves warmingUpView as it is.
        seatMapView.setVisibility(View.VISIBLE);
        checkoutAndLegendPanel.setVisibility(View.VISIBLE);
        errorPanel.setVisibility(View.GONE);

        seatMapView.setSeatMap(seatMap);
    }

    @Override
    public void showLoadingSeatsError(@NonNull Exception e) {
        Timber.e(e, "Can't load seat map");
        // A failed map load replaces the whole screen with the error panel; the presenter's
        // onTryButtonClicked decides what the button then does.
        showErrorWithMessageAndAction(R.string.error_loading_map, R.string.try_different_date);
    }

    @Override
    public void repaintSeatMap() {
        // invalidate only schedules a redraw of the current seat map; no data is reloaded.
        seatMapView.invalidate();
    }

    @Override
    public void hideCheckoutPanel() {
        // The offset is applied on a later layout pass rather than now, because the panel has no
        // height until it has been laid out.
        ViewTreeObserver vto = checkoutPanel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int checkoutPanelHeight = checkoutPanel.getHeight();
                if (checkoutPanelHeight == 0) return; // still GONE while the map loads: wait for the layout that shows it
                ViewTreeObserver ofThisView = checkoutPanel.getViewTreeObserver();
                // Removing the listener after the first non-zero height means the offset is
                // applied once, and later layout passes do not reset it.
                ofThisView.removeOnGlobalLayoutListener(this);

                // Moves the outer panel down by exactly the checkout part's height (for example
                // 120 px), so only that part is pushed out of its place.
                checkoutAndLegendPanel.setTranslationY(checkoutPanelHeight);
            }
        });
    }

    @Override
    public void animateCheckoutPanelToHide() {
        // Animates to the same offset that hideCheckoutPanel sets instantly. The height is read
        // when the call is made, so a panel that has not been laid out gives a target of 0 and
        // does not move.
        ObjectAnimator slideSheetAnimation = ObjectAnimator.ofFloat(checkoutAndLegendPanel, View.TRANSLATION_Y,
                checkoutPanel.getHeight());
        // Hiding accelerates and showing decelerates, both over 300 ms.
        slideSheetAnimation.setInterpolator(new AccelerateInterpolator());
        slideSheetAnimation.setDuration(300);
        slideSheetAnimation.start();
    }

    @Override
    public void animateCheckoutPanelToShow() {
        // A target of 0 puts the panel back at its laid-out position, which undoes either way of
        // hiding it.
        ObjectAnimator slideSheetAnimation = ObjectAnimator.ofFloat(checkoutAndLegendPanel, View.TRANSLATION_Y, 0);
        slideSheetAnimation.setInterpolator(new DecelerateInterpolator());
        slideSheetAnimation.setDuration(300);
        slideSheetAnimation.start();
    }

    @Override
    public boolean isErrorSnackBarShown() {
        // Returns false both before any snackbar has been made and after the last one has been
        // dismissed.
        return errorSnackbar != null && errorSnackbar.isShownOrQueued();
    }

    @Override
    public void hideSnackBarAndThenAnimateCheckoutPanelToHide() {
        // If no snackbar has ever been made, neither the dismissal nor the slide happens.
        if (errorSnackbar != null) {
            // The slide starts only when onDismissed fires, that is, once the snackbar has gone.
            errorSnackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);

                    // Clearing the callback makes it run once, so a later dismissal of the same
                    // snackbar does not start the animation again.
                    errorSnackbar.setCallback(null);

                    animateCheckoutPanelToHide();
                }
            });

            errorSnackbar.dismiss();
        }
    }

    @Override
    public void hideSnackBarAndThenAnimateCheckoutPanelToShow() {
        // Mirrors the hide path: it dismisses the snackbar first and slides the panel back in only
        // from onDismissed.
        if (errorSnackbar != null) {
            errorSnackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);

                    errorSnackbar.setCallback(null);

                    animateCheckoutPanelToShow();
                }
            });
            errorSnackbar.dismiss();
        }
    }

    @Override
    public void setTicketCountAndPricePerTicketInCheckoutPanel(@IntRange(from = 1) int ticketsCount,
                                                               @NonNull String formattedPricePerTicket) {

        // ticketsCount is passed twice, once to pick the plural form and once as a format
        // argument. For example, 2 and "30.00" fill the plural text for two tickets at that price
        // each.
        ticketAndPriceView.setText(getResources().getQuantityString(R.plurals.plural_ticket_with_price_each,
                ticketsCount, ticketsCount, formattedPricePerTicket));
    }

    @Override
    public void setSectionNameInCheckoutPanel(@NonNull String name) {
        sectionNameView.setText(name);
    }

    @Override
    public void setCheckoutPrice(@NonNull String formattedCheckoutPrice) {
        checkoutButton.setText(getString(R.string.checkout_with_price, formattedCheckoutPrice));
    }

    @Override
    public void showPriceLegend(@NonNull LinkedHashMap<String, Integer> uiColorLegend) {
        // Iterating a LinkedHashMap adds the legend entries in the order the presenter inserted
        // them.
        for (String formattedPrice : uiColorLegend.keySet()) {
            priceLegendView.addPrice(formattedPrice, uiColorLegend.get(formattedPrice));
        }

        // When the legend sits inside a CardView, the card is shown so that its frame appears with
        // it; otherwise the legend view itself is shown.
        ViewParent parent = priceLegendView.getParent();
        if (parent instanceof CardView) {
            ((CardView) parent).setVisibility(View.VISIBLE);
        } else {
            priceLegendView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hidePriceLegend() {
        ViewParent parent = priceLegendView.getParent();
        // INVISIBLE, unlike GONE, keeps the legend's space, so the surrounding layout does not
        // shift.
        if (parent instanceof CardView) {
            ((CardView) parent).setVisibility(View.INVISIBLE);
        } else {
            priceLegendView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showLoadingAvailability() {
        // left blank intentionally
    }

    @Override
    public void hideLoadingAvailability() {
        // This call, not hideLoadingSeatMap, ends the loading state: the map and panels appear and
        // the warming-up view goes.
        seatMapView.setVisibility(View.VISIBLE);
        checkoutAndLegendPanel.setVisibility(View.VISIBLE);
        errorPanel.setVisibility(View.GONE);
        warmingUpView.setVisibility(View.GONE);
    }

    @Override
    public void showLoadingAvailabilityError(int errorCode) {
        // Only the code goes to the log; the user sees the general availability message.
        Timber.e("Can't load availability. Error code: %d", errorCode);
        showErrorWithMessageAndAction(R.string.error_loading_availability, R.string.try_different_date);
    }

    @Override
    public boolean isFullyZoomedIn() {
        return seatMapView.isFullyZoomedIn();
    }

    @Override
    public void animateZoomInToSeat(@NonNull Seat mergedSeat) {
        seatMapView.animateZoomInToSeat(mergedSeat);
    }

    @Override
    public void showRestrictedViewInCheckoutPanel() {
        restrictedViewWarningView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRestrictedViewInCheckoutPanel() {
        restrictedViewWarningView.setVisibility(View.GONE);
    }

    @Override
    public void closeUi() {
        finish();
    }

    @Override
    public void showLeavingSingleSeatIsNotAllowedError() {
        // Seat-selection errors use a snackbar, so the map and the current selection stay on
        // screen, unlike the full error panel.
        showSnackbarError(R.string.error_single_seat);
    }

    @Override
    public void openPaymentSummaryScreen(@NonNull EventBookingOption selectedOption, @NonNull SeatBlock seatBlock,
                                         @NonNull List<ApiSeat> selectedSeats, @NonNull EventGroupData eventGroupData,
                                         @NonNull EventSource eventSource) {
        Map<EventBookingOption, Integer> selectedOptions = new HashMap<>();
        // Holds a single entry mapping the chosen option to the number of seats picked; three
        // seats gives {option=3}.
        selectedOptions.put(selectedOption, selectedSeats.size());

        // The event title is taken from the option's event description, and the selected seats and
        // the seat block go into the pojo together.
        BookingPojo bookingPojo = BookingPojo.newBuilder()
                .withEventSource(eventSource)
                .withEventTitle(selectedOption.getEventDesc().eventName)
                .withEventBookingOptions(selectedOptions)
                .buildWithSeatsAndSeatBlock(selectedSeats, seatBlock);

        Bundle data = EventsBookingSummaryFragment.createBundleWithBookingPojo(bookingPojo);
        // Started for a result so that onActivityResult can act on the summary screen's outcome.
        EventsBookingSummaryActivity.startForResult(this, data);
    }

    @Override
    public void showBookingError() {
        showErrorWithMessageAndAction(R.string.error_booking, R.string.try_different_date);
    }

    @Override
    public void showNonConsecutiveSeatsError() {
        showSnackbarError(R.string.error_consecutive_seats);
    }

    @Override
    public String formatPerformanceTickets(@NonNull SeatSection section, @NonNull List<ApiSeat> seats) {
        // Labels are upper-cased with Locale.US, so casing does not depend on the device locale,
        // and joined by single spaces: labels a12 and a13 become "A12 A13". An empty list gives an
        // empty string and a count of 0.
        StringBuilder formattedSeats = new StringBuilder();
        String delimiter = "";
        for (ApiSeat seat : seats) {
            String seatLabel = seat.getLabel();
            formattedSeats.append(delimiter).append(seatLabel.toUpperCase(Locale.US));
            delimiter = " ";
        }
        // Fills the string resource with the seat count, the section name and the joined labels,
        // in that order.
        return getString(R.string.summary_performance_tickets_description, seats.size(), section.getName(),
                formattedSeats.toString());
    }

    @Override
    public void showLoginScreen() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The mode travels as the enum's ordinal, so the receiving screen has to read the int back
        // against the same enum order.
        intent.putExtra("loginMode", LoginFragment.Mode.BOOKING.ordinal());
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @OnClick(R.id.tryButton)
    public void onTryButtonClicked() {
        // Both click handlers only forward to the presenter, which decides what the try and
        // checkout buttons do.
        presenter.onTryButtonClicked();
    }

    @OnClick(R.id.checkoutButton)
    public void onCheckoutClicked() {
        presenter.onCheckoutClicked();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the booking summary screen
        if (requestCode == EventsBookingSummaryActivity.REQ_CODE) {
            // On success, the summary screen's result intent is passed on unchanged and this
            // screen closes, so its own caller receives the result.
            if (resultCode == RESULT_OK) {
                setResult(resultCode, data);
                finish();
            } else if (resultCode == EventsBookingSummaryPresenter.RESULT_ERROR) {
                // Other result codes, such as a cancel, change nothing, and the map stays as it
                // was.
                presenter.onBookingError();
            }
        }
    }

    /**
     * Full error state: the message and the retry button's label are set, and the map and panels
     * are replaced by the error panel. Every current caller passes try_different_date as the
     * label.
     */
    private void showErrorWithMessageAndAction(@StringRes int errorMessageResId, @StringRes int actionNameResId) {
        errorMessageView.setText(errorMessageResId);
        tryButton.setText(actionNameResId);

        seatMapView.setVisibility(View.GONE);
        checkoutAndLegendPanel.setVisibility(View.GONE);
        errorPanel.setVisibility(View.VISIBLE);
        warmingUpView.setVisibility(View.GONE);
    }

    private void showSnackbarError(@StringRes int messageResId) {
        // Anchored on seatMapView. Each call creates a new snackbar and overwrites the field, so
        // the dismiss callbacks above attach only to the latest one.
        errorSnackbar = Snackbar.make(seatMapView, messageResId, Snackbar.LENGTH_LONG);
        errorSnackbar.show();
    }
}
