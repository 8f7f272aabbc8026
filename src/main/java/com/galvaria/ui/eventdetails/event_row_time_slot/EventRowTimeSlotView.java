/*
 * Frame view for one time slot: a time label above a panel of ticket rows, together with the set
 * of toggleable row views that belong to the slot. Every constructor inflates the layout and binds
 * the label and the panel, so newInstance can fill them at once. newInstance hides or sets the
 * label, then walks the slot's groups. Inlined groups add their rows directly to the panel, and
 * each other group is wrapped in a group view that is handed this view's row set. Flash animations
 * are collected from the panel's children.
 */
package com.galvaria.ui.eventdetails.event_row_time_slot;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.data.EventGroupData;
import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.eventdetails.FlashingView;
import com.galvaria.ui.eventdetails.event_row.DealRowView;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;
import com.galvaria.ui.eventdetails.event_row_group.EventSellableItemGroupView;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowView;
import com.galvaria.ui.eventdetails.event_row_selector.OnViewActivatedListener;
import com.galvaria.ui.eventdetails.event_row_time_slot.model.EventRowTimeSlot;
import com.galvaria.util.StringUtil;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class EventRowTimeSlotView extends FrameLayout implements FlashingView {

    /**
     * Filled by the view binder during init. Null before that and after unbind.
     */
    @Bind(R.id.time_slot)
    TextView timeSlot;

    @Bind(R.id.ticket_group_panel)
    ViewGroup ticketGroupPanel;

    /**
     * Holds the row views added by addNewUiDealRow. The same set object is handed to each
     * non-inlined group view, and EventRowSelectorView copies its contents right after newInstance
     * returns.
     */
    private Set<EventRowView> allToggleableChildren;

    public EventRowTimeSlotView(Context context) {
        super(context);
        init(context);
    }

    public EventRowTimeSlotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EventRowTimeSlotView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

   public static EventRowTimeSlotView newInstance(@NonNull Context context,
            @NonNull EventRowTimeSlot eventRowTimeSlot,
            @NonNull NumberFormat currencyFormat,
            @NonNull EventGroupData eventGroup,
            @NonNull EventSource eventSource,
            @NonNull OnViewActivatedListener onViewActivatedListener,
            @NonNull PerformanceRowView.OnPerformanceClickedListener onPerformanceSelectedListener,
            @NonNull DealRowView.OnDealClickedListener onDealClickedListener) {

        // The one-argument constructor runs init, so timeSlot and ticketGroupPanel are bound
        // before they are used below.
        EventRowTimeSlotView eventRowTimeSlotView = new EventRowTimeSlotView(context);

        // An all-day slot shows no time label, and GONE takes no layout space. Otherwise the slot
        // time is formatted for the context.
        if (eventRowTimeSlot.isAllDay()) {
            eventRowTimeSlotView.timeSlot.setVisibility(GONE);
        } else {
            String timeSlotString = StringUtil.formatTimeString(context, eventRowTimeSlot.getTimeSlot());
            eventRowTimeSlotView.timeSlot.setText(timeSlotString);
        }


        TreeSet<EventSellableItemGroup> groups = eventRowTimeSlot.getGroups();
        for (EventSellableItemGroup group : groups) {
            addNewGroup(group, context, currencyFormat, eventGroup, eventSource, onViewActivatedListener, onPerformanceSelectedListener, eventRowTimeSlotView, onDealClickedListener);
        }

        return eventRowTimeSlotView;
    }

    private static void addNewGroup(@NonNull EventSellableItemGroup group,
            @NonNull Context context,
            @NonNull NumberFormat currencyFormat,
            @NonNull EventGroupData eventGroup,
            @NonNull EventSource eventSource,
            @NonNull OnViewActivatedListener onViewActivatedListener,
            @NonNull PerformanceRowView.OnPerformanceClickedListener onPerformanceSelectedListener,
            @NonNull EventRowTimeSlotView eventRowTimeSlotView,
            @NonNull DealRowView.OnDealClickedListener onDealClickedListener) {
        // Inlined groups put their rows straight into this panel. Otherwise a single group view is
        // added to the panel, and the rows live inside it.
        if (group.isInlined()) {
            for (EventSellableItemRow row : group.getRows()) {
                addNewUiDealRow(context, currencyFormat, eventGroup, eventSource, row, onViewActivatedListener, onPerformanceSelectedListener, eventRowTimeSlotView, onDealClickedListener);
            }
        } else {
            // The group view gets this view's live row set rather than a copy, so any rows it
            // records there join the rows added directly.
            EventSellableItemGroupView uiEventSellableItemGroupView = EventSellableItemGroupView
                    .newInstance(context,
                            group,
                            currencyFormat,
                            eventGroup,
                            eventSource,
                            onViewActivatedListener,
                            onPerformanceSelectedListener,
                            eventRowTimeSlotView.getAllToggleableChildren(),
                            onDealClickedListener);

            eventRowTimeSlotView.ticketGroupPanel.addView(uiEventSellableItemGroupView);
        }
    }

    private static void addNewUiDealRow(@NonNull Context context,
            @NonNull NumberFormat currencyFormat,
            @NonNull EventGroupData eventGroup,
            @NonNull EventSource eventSource,
            @NonNull EventSellableItemRow row,
            @NonNull OnViewActivatedListener onViewActivatedListener,
            @NonNull PerformanceRowView.OnPerformanceClickedListener onPerformanceSelectedListener,
            @NonNull EventRowTimeSlotView eventRowTimeSlotView,
            @NonNull DealRowView.OnDealClickedListener onDealClickedListener) {
        // A row whose booking option has no performance becomes a DealRowView wired to the
        // activation listener, so activating it runs the selection mode. A row with a performance
        // becomes a PerformanceRowView, which gets the performance click listener and no
        // activation listener.
        if (row.getEventBookingOption().getPerformance() == null) {
            // Only the resource URI of the event group is passed here. The performance row
            // receives the whole group and the event source.
            DealRowView ticketTypeView = DealRowView.newInstance(context, row, eventGroup.resourceUri, currencyFormat, onViewActivatedListener, onDealClickedListener);
            eventRowTimeSlotView.ticketGroupPanel.addView(ticketTypeView);
            // Both kinds of row go into the toggleable set, so the selection modes can deactivate
            // them and getSelectedTicketTypes reads their counts.
            eventRowTimeSlotView.allToggleableChildren.add(ticketTypeView);
        } else {
            PerformanceRowView ticketTypeView = PerformanceRowView.newInstance(
                    context, row, eventGroup, eventSource, currencyFormat, onPerformanceSelectedListener);
            eventRowTimeSlotView.ticketGroupPanel.addView(ticketTypeView);
            eventRowTimeSlotView.allToggleableChildren.add(ticketTypeView);
        }
    }

    private void init(Context context) {
        // Inflating with this view as parent attaches the layout to the frame, and bind then fills
        // timeSlot and ticketGroupPanel.
        View rootView = LayoutInflater.from(context).inflate(R.layout.event_row_timeslot, this);
        ButterKnife.bind(this, rootView);
        // Created in init, which all three constructors call, so the set is never null once
        // construction finishes.
        allToggleableChildren = new HashSet<>();
    }

    /**
     * Get all children views in the ticketSelector component
     *
     * @return Set of views to toggle active/inactive
     */
    public Set<EventRowView> getAllToggleableChildren() {
        return allToggleableChildren;
    }

    @Override
    public List<Animator> getFlashAnimations() {
        List<Animator> childAnimations = new ArrayList<>();

        // Only children of the ticket panel are scanned, so the time label never flashes. Group
        // views and row views that implement FlashingView contribute their own animators.
        for (int i = 0; i < ticketGroupPanel.getChildCount(); i++) {
            View v = ticketGroupPanel.getChildAt(i);
            if (v instanceof FlashingView) {
                childAnimations.addAll(((FlashingView) v).getFlashAnimations());
            }
        }

        return childAnimations;
    }
}
