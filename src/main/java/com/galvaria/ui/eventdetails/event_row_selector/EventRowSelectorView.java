/*
 * Vertical container that shows one child view per time slot and gathers every ticket row view
 * beneath those slots into one set. The constructor creates the presenter, which builds the slot
 * models from the UI model. initialize then adds a time slot view for each model and collects that
 * view's toggleable rows. The presenter acts as the activation listener of those rows and reads
 * the gathered set back when a row is activated or when selected counts are requested. Flash
 * animations from all slot views are played together.
 */
package com.galvaria.ui.eventdetails.event_row_selector;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.galvaria.R;
import com.galvaria.data.EventGroupData;
import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.presentation.event_detail.EventGroupDetailsPresenter;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.eventdetails.FlashingView;
import com.galvaria.ui.eventdetails.event_row_time_slot.EventRowTimeSlotView;
import com.galvaria.ui.eventdetails.event_row_time_slot.model.EventRowTimeSlot;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeSet;

import org.threeten.bp.LocalTime;

@SuppressLint("ViewConstructor")
public class EventRowSelectorView extends LinearLayout implements UserInterface, FlashingView {

    private final EventGroupData eventGroupData;
    private final EventSource eventSource;
    private final Set<EventRowView> allToggleableChildren;
    private final NumberFormat currencyFormat;
    private final EventRowSelectorPresenter presenter;
    private final EventGroupDetailsPresenter eventGroupDetailsPresenter;

    private EventRowSelectorView(Context context,
            @Nullable EventGroupDetailsPresenter eventGroupDetailsPresenter,
            EventRowSelectionMode selectionMode, EventGroupData eventGroupData,
            EventSource eventSource,
            NumberFormat currencyFormat,
            SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> uiModel) {
        super(context);
        this.eventGroupData = eventGroupData;
        this.eventSource = eventSource;
        setOrientation(VERTICAL);
        setId(R.id.ticket_selector);
        // Must exist before initialize runs, since each added time slot view copies its rows into
        // this set.
        allToggleableChildren = new HashSet<>();

        this.currencyFormat = currencyFormat;
        // The presenter receives this view before initialize has run, but it reads the row set
        // only later, when a row is activated or counts are requested. The presenter must be built
        // here, because initialize reads its slot list next.
        presenter = new EventRowSelectorPresenter(this, selectionMode, uiModel);
        this.eventGroupDetailsPresenter = eventGroupDetailsPresenter;
        initialize();
    }

    public static EventRowSelectorView newInstance(@NonNull Context context,
            @NonNull EventRowSelectionMode selectionMode,
            @NonNull EventGroupData eventGroupData,
            @NonNull EventSource eventSource,
            @NonNull NumberFormat currencyFormat,
            @Nullable EventGroupDetailsPresenter eventGroupDetailsPresenter,
            @NonNull SortedMap<LocalTime, TreeSet<EventSellableItemGroup>> uiModel) {
        return new EventRowSelectorView(context,
                eventGroupDetailsPresenter,
                selectionMode,
                eventGroupData,
                eventSource,
                currencyFormat,
                uiModel);
    }

    private void addTimeSlotView(@NonNull EventRowTimeSlot eventRowTimeSlot) {
        // The same details presenter is passed as both the performance click listener and the deal
        // click listener. The selector presenter is passed as the activation listener.
        EventRowTimeSlotView eventRowTimeSlotView = EventRowTimeSlotView.newInstance(getContext(),
                eventRowTimeSlot,
                currencyFormat,
                eventGroupData,
                eventSource,
                presenter,
                eventGroupDetailsPresenter,
                eventGroupDetailsPresenter);
        addView(eventRowTimeSlotView);
        // Copied after newInstance returns, so only rows the slot view holds by then are gathered.
        allToggleableChildren.addAll(eventRowTimeSlotView.getAllToggleableChildren());
    }

    /**
     * Get all ticket views in the selector component
     *
     * @return Set of views to toggle active/inactive
     */
    @Override
    public Set<EventRowView> getAllToggleableChildren() {
        // Returns the live set, not a copy, so the presenter and the selection modes see every row
        // added during initialize.
        return allToggleableChildren;
    }

    public void initialize() {
        // Called once from the constructor. Each call appends a view for every slot in the
        // presenter's list, in ascending time order.
        List<EventRowTimeSlot> eventRowTimeSlots = presenter.getEventRowTimeSlots();
        for(EventRowTimeSlot eventRowTimeSlot : eventRowTimeSlots){
            addTimeSlotView(eventRowTimeSlot);

        }
    }

    @NonNull
    public Map<EventSellableItemRow, Integer> getSelectedTicketTypes(){
        return presenter.getSelectedTicketTypes();
    }

    public void runFlashAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The 300 ms duration is applied to every child animator in place of its own duration, and
        // all of them start together.
        animatorSet.setDuration(300);
        animatorSet.playTogether(getFlashAnimations());
        animatorSet.start();
    }

    @Override
    public List<Animator> getFlashAnimations() {
        List<Animator> childAnimations = new ArrayList<>();

        // Only direct children that are FlashingView contribute. Each time slot view in turn
        // gathers animators from its own ticket panel.
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v instanceof FlashingView) {
                childAnimations.addAll(((FlashingView) v).getFlashAnimations());
            }
        }
        return childAnimations;
    }
}
