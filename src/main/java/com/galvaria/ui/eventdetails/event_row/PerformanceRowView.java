/*
 * Builds a white, vertical, clickable row for one bookable performance, showing the row's name and
 * its formatted price. The constructors only inflate and bind the layout. newInstance then stores
 * the group, event source, booking option and listener that the row reads later. A tap needs the
 * stored booking option to carry a performance: it records a PERFORMANCE_TIME_SELECTED analytics
 * event and then hands that option to the listener. As an EventRowView the row gives its start
 * time as its time slot and a selection count of zero, and as a FlashingView it flashes as a
 * whole.
 */
package com.galvaria.ui.eventdetails.event_row;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.data.EventGroupData;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.proto.performance.Performance;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.eventdetails.EventDetailsAnimationHelper;
import com.galvaria.ui.eventdetails.FlashingView;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowView;

import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

/**
 * Every constructor runs init, so the bound TextViews exist before newInstance sets their text;
 * the other fields stay null unless newInstance fills them.
 */
public class PerformanceRowView extends LinearLayout implements EventRowView, FlashingView {
    private EventSellableItemRow eventSellableItemRow;
    /**
     * Read at tap time and by getTimeSlot, so only rows built through newInstance have one to
     * read.
     */
    private EventBookingOption eventBookingOption;
    private OnPerformanceClickedListener onViewClickedListener;
    private EventGroupData eventGroup;
    private EventSource eventSource;
    @Bind(R.id.availabilityInfoView) TextView availabilityInfoView;
    @Bind(R.id.minPriceView) TextView minPriceView;
    private AnalyticsWrapper analyticsTracker;

    public PerformanceRowView(Context context) {
        super(context);
        init(context);
    }

    public PerformanceRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PerformanceRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PerformanceRowView(Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * The row's name goes to the availability view, and the option's price, formatted by UiUtil
     * with the given currency format, goes to the price view; the listener is stored here, not
     * called.
     */
    public static PerformanceRowView newInstance(@NonNull Context context,
                                                 @NonNull EventSellableItemRow eventSellableItemRow,
                                                 @NonNull EventGroupData eventGroup,
                                                 @NonNull EventSource eventSource,
                                                 @NonNull NumberFormat currencyFormat,
                                                 @NonNull OnPerformanceClickedListener onClickListener) {
        PerformanceRowView ticketTypeView = new PerformanceRowView(context);
        ticketTypeView.eventGroup = eventGroup;
        ticketTypeView.eventSource = eventSource;
        ticketTypeView.availabilityInfoView.setText(eventSellableItemRow.getName());
        ticketTypeView.minPriceView.setText(UiUtil.getPriceAsString(eventSellableItemRow.getEventBookingOption().getPrice(), context, currencyFormat));
        ticketTypeView.eventBookingOption = eventSellableItemRow.getEventBookingOption();
        ticketTypeView.eventSellableItemRow = eventSellableItemRow;
        ticketTypeView.onViewClickedListener = onClickListener;
        return ticketTypeView;
    }

    private void init(Context context) {
        analyticsTracker = YPlanApplication.getInstance().getAnalyticsWrapper();

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Inflating with this as parent attaches the layout's views to the row, and bind then
        // finds them by id.
        View rootView = LayoutInflater.from(context).inflate(R.layout.performance_row, this);
        ButterKnife.bind(this, rootView);

        // The option, group and listener are read only on a tap, so they need to be set only
        // before the first tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Performance performance = eventBookingOption.getPerformance();
                // A booking option without a performance stops here with an IllegalStateException,
                // before anything is tracked or the listener is called.
                if(performance == null) { throw new IllegalStateException("Performance should not be null at this point"); }
                // The event is recorded first, with the performance in the group's time zone, and
                // the listener is notified afterwards.
                analyticsTracker.track()
                        .withPerformance(performance, eventGroup.timeZoneId)
                        .withEventGroup(eventGroup)
                        .withEventSource(eventSource)
                        .withEvent(TrackableEvent.PERFORMANCE_TIME_SELECTED);
                onViewClickedListener.onPerformanceSelected(eventBookingOption);
            }
        });
    }

    public interface OnPerformanceClickedListener {
        void onPerformanceSelected(EventBookingOption selectedEventBookingOption);
    }

    @Override
    public void deactivate() {
    }

    @Override
    public boolean isInSameTimeSlotAs(EventRowView activatedView) {
        // ZonedDateTime.equals compares local date-time, offset and zone, so the same instant in
        // two different zones counts as two different slots.
        return getTimeSlot().equals(activatedView.getTimeSlot());
    }

    @Override
    public ZonedDateTime getTimeSlot() {
        return eventBookingOption.getStartTime();
    }

    @Override
    @NonNull
    public Map.Entry<EventSellableItemRow, Integer> getSelectedUiDealRowWithCount() {
        // A performance row has no ticket counter, so it pairs its row with a count of 0.
        return new AbstractMap.SimpleImmutableEntry<>(eventSellableItemRow, 0);
    }

    @Override
    public List<Animator> getFlashAnimations() {
        return Collections.singletonList(EventDetailsAnimationHelper.getFlashAnimation(this));
    }
}
