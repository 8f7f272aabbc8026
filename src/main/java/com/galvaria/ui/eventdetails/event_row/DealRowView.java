/*
 * Displays one purchasable deal as a tappable row with a name, description, price, booking fee and
 * ticket counter. Taps go to a DealRowPresenter, which calls back through UserInterface to show or
 * hide the selected state, update the counter text or show a limit message. Activation is reported
 * to an OnViewActivatedListener, and deactivate() lets outside code reset the row. Selections and
 * cancellations are sent to analytics, and other code reads the chosen row and count through the
 * EventRowView methods.
 */
package com.galvaria.ui.eventdetails.event_row;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.reporting.analytics.TrackingPropertyBuilder;
import com.galvaria.seatmaps.EventBookingOption;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.eventdetails.EventDetailsAnimationHelper;
import com.galvaria.ui.eventdetails.FlashingView;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowView;
import com.galvaria.ui.eventdetails.event_row_selector.OnViewActivatedListener;

import java.text.NumberFormat;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.threeten.bp.ZonedDateTime;

public class DealRowView extends FrameLayout implements EventRowView, FlashingView, UserInterface {

    @Bind(R.id.deal_row_name) TextView eventName;
    @Bind(R.id.deal_row_description) TextView eventTimeDescription;
    @Bind(R.id.left_bar_selected) View leftBarSelected;
    @Bind(R.id.counter) TextView counterTv;
    @Bind(R.id.counter_reset) ImageView counterResetButton;
    @Bind(R.id.booking_fee) TextView bookingFee;
    @Bind(R.id.base_price) TextView basePrice;
    private EventSellableItemRow eventSellableItemRow;
    private OnViewActivatedListener onViewActivatedListener;
    private DealRowPresenter dealRowPresenter;
    private AnalyticsWrapper analyticsWrapper;
    private String eventGroupId;

    /**
     * Leaves the bound views and presenter null until initWith runs, so rows are built through
     * newInstance.
     */
    public DealRowView(Context context) {
        super(context);
    }

    public static DealRowView newInstance(@NonNull Context context,
                                          @NonNull EventSellableItemRow eventSellableItemRow,
                                          @NonNull String eventGroupId,
                                          @NonNull NumberFormat currencyFormat,
                                          @NonNull OnViewActivatedListener onViewActivatedListener,
                                          @NonNull OnDealClickedListener onDealClickedListener) {
        DealRowView ticketTypeView = new DealRowView(context);
        ticketTypeView.initWith(context,
                                eventSellableItemRow,
                                eventGroupId,
                                currencyFormat,
                                onViewActivatedListener,
                                onDealClickedListener);
        return ticketTypeView;
    }

    private void initWith(@NonNull Context context,
                          @NonNull EventSellableItemRow eventSellableItemRow,
                          @NonNull final String eventGroupId,
                          @NonNull NumberFormat currencyFormat,
                          @NonNull OnViewActivatedListener onViewActivatedListener,
                          @NonNull OnDealClickedListener onDealClickedListener) {
        // Analytics comes from the application singleton, so the application must be set up before
        // a row is built.
        analyticsWrapper = YPlanApplication.getInstance().getAnalyticsWrapper();
        this.eventGroupId = eventGroupId;
        this.onViewActivatedListener = onViewActivatedListener;
        this.eventSellableItemRow = eventSellableItemRow;
        setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        // Inflating with this as the root attaches the layout directly to this FrameLayout, and
        // binding must happen before any field below is used.
        View rootView = LayoutInflater.from(context)
                                      .inflate(R.layout.deal_row, this);
        ButterKnife.bind(this, rootView);

        // The row's available ticket count becomes the presenter's limit, where 0 means unlimited.
        dealRowPresenter = new DealRowPresenter(this,
                                                eventSellableItemRow.getEventBookingOption()
                                                                    .getAvailableTickets(),
                                                onDealClickedListener);

        eventName.setText(eventSellableItemRow.getName());
        // With an empty description the view keeps its layout visibility, unless setPriceAndFees
        // shows it for the no-fee label.
        if (!TextUtils.isEmpty(eventSellableItemRow.getDescription())) {
            eventTimeDescription.setVisibility(VISIBLE);
            eventTimeDescription.setText(eventSellableItemRow.getDescription());
        }


        EventBookingOption eventBookingOption = eventSellableItemRow.getEventBookingOption();

        setPriceAndFees(context, currencyFormat, eventBookingOption, eventSellableItemRow.getDescription());
        // The presenter updates the count first, so the tracked quantity is the count after this
        // tap, or unchanged when the limit was hit.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dealRowPresenter.onTicketTapped();
                trackEvent(analyticsWrapper.track())
                        .withKeyValue("group_id", eventGroupId)
                        .withEvent(TrackableEvent.TICKET_TYPE_SELECTED);
            }
        });
    }

    /**
     * Chooses one of three price layouts from the fee, which is price minus initial price.
     */
    private void setPriceAndFees(@NonNull Context context, @NonNull NumberFormat currencyFormat, EventBookingOption eventBookingOption, @Nullable String description) {
        double feeValue = eventBookingOption.getPrice() - eventBookingOption.getInitialPrice();
        // Positive fee: price 12.50 and initial 10.00 give 2.50, shown as "+" and the formatted
        // fee next to the 10.00 base price.
        if (feeValue > 0) {
            String bookingFeeString = "+" + UiUtil.formatCurrency(feeValue, currencyFormat, true);
            bookingFee.setText(bookingFeeString);
            String basePriceString = UiUtil.getPriceAsString(eventBookingOption.getInitialPrice(), context, currencyFormat);
            basePrice.setText(basePriceString);
        } else {
            // With a zero or negative fee and a non-zero price, the no-booking-fees label is
            // appended after any description and a space, and only the label is coloured.
            if (eventBookingOption.getPrice() != 0) {
                eventTimeDescription.setVisibility(VISIBLE);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                int descriptionLength = 0;
                if (!TextUtils.isEmpty(description)) {
                    spannableStringBuilder.append(description).append(" ");
                    // The +1 covers the space, so the colour span starts exactly at the label.
                    descriptionLength = description.length() + 1;
                }
                spannableStringBuilder.append(getContext().getString(R.string.no_booking_fees_label));
                int textColor = ContextCompat.getColor(getContext(), R.color.YSeawater);
                spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), descriptionLength, spannableStringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                eventTimeDescription.setText(spannableStringBuilder);
            }
            // An exact zero fee hides the fee view; a price below the initial price shows the
            // initial price struck through instead.
            if (feeValue == 0)
            {
                bookingFee.setVisibility(GONE);
            }
            else
            {
                String bookingFeeString = UiUtil.formatCurrency(eventBookingOption.getInitialPrice(), currencyFormat, true);
                // Adds the strike-through bit to the existing paint flags instead of replacing
                // them.
                bookingFee.getPaint().setFlags(bookingFee.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                bookingFee.setText(bookingFeeString);
            }

            // In both non-positive cases the base price shows the actual price.
            String basePriceString = UiUtil.getPriceAsString(eventBookingOption.getPrice(), context, currencyFormat);
            basePrice.setText(basePriceString);
        }
    }

    /**
     * Adds the row name, the current count and the deal's resource URI; callers add their own keys
     * and send the event with withEvent.
     */
    private TrackingPropertyBuilder trackEvent(TrackingPropertyBuilder builder) {
        return builder
                .withKeyValue("ticket_type_name", eventSellableItemRow.getName())
                .withKeyValue("ticket_type_quantity", dealRowPresenter.getCounter())
                .withKeyValue("deal_id", eventSellableItemRow.getEventBookingOption()
                                                                          .getEventResourceUri());
    }

    @Override
    public void deactivate() {
        dealRowPresenter.forceDeactivate();
    }

    @Override
    public boolean isInSameTimeSlotAs(EventRowView activatedView) {
        return getTimeSlot()
                .equals(activatedView.getTimeSlot());
    }

    @Override
    public ZonedDateTime getTimeSlot() {
        return eventSellableItemRow.getEventBookingOption()
                                   .getStartTime();
    }

    @NonNull
    @Override
    public Map.Entry<EventSellableItemRow, Integer> getSelectedUiDealRowWithCount() {
        // Immutable pair of this row and its count at call time.
        return new AbstractMap.SimpleImmutableEntry<>(eventSellableItemRow, dealRowPresenter.getCounter());
    }

    @Override
    public List<Animator> getFlashAnimations() {
        return Collections.singletonList(EventDetailsAnimationHelper.getFlashAnimation(this));
    }

    @Override
    public void setCounterText(int counter) {
        counterTv.setText(getResources().getString(R.string.ticket_counter_label, counter));
    }

    @Override
    public void deactivateUi(DealRowPresenter.DeactivateReason reason) {
        leftBarSelected.setVisibility(INVISIBLE);
        counterResetButton.setVisibility(INVISIBLE);
        counterTv.setVisibility(INVISIBLE);
        setSelected(false);

        String cancelReason = reason == DealRowPresenter.DeactivateReason.USER_CANCEL ? "user choice" : "other time selected";
        trackEvent(analyticsWrapper.track())
                .withKeyValue("event_group", eventGroupId)
                .withKeyValue("cancel_reason", cancelReason)
                .withEvent(TrackableEvent.TICKET_TYPE_CANCELED);
    }

    @Override
    public void activateUi() {
        leftBarSelected.setVisibility(VISIBLE);
        counterResetButton.setVisibility(VISIBLE);
        counterTv.setVisibility(VISIBLE);
        setSelected(true);
        // The presenter calls this only for the first ticket, and the listener is told after the
        // row already looks selected.
        onViewActivatedListener.onTicketCounterActivated(this);
    }

    @Override
    public void showMaxAllowedTicketsReachedError(int maxAllowedCount) {
        // The plural form and the number in the message both use the limit.
        Snackbar.make(this, getContext().getResources()
                                        .getQuantityString(R.plurals.max_allowed_ticket_reached, maxAllowedCount, maxAllowedCount), Snackbar.LENGTH_SHORT)
                .show();
    }

    @OnClick(R.id.counter_reset)
    public void onCounterReset() {
        dealRowPresenter.onClearTapped();
    }

    public int getCounter() {
        return dealRowPresenter.getCounter();
    }

    /**
     * Called after each tap that adds a ticket and each clear that empties the row, but not on
     * forced deactivation.
     */
    public interface OnDealClickedListener {
        void onDealSelected();
    }
}
