/*
 * Builds a collapsible section for one group of sellable items, with a title, an optional
 * description, a minimum-price summary and one child row per item. Items without a performance
 * become DealRowViews, and items with one become PerformanceRowViews. A tap on the section or on
 * its collapse button toggles it. Expanding grows the rows' height, widens the description to ten
 * lines and tints the button, while collapsing reverses these and fades the minimum price in.
 * Collapse is refused while any of the group's deal rows has a nonzero counter, and the expanded
 * flag decides whether flashing targets the whole group or its rows.
 */
package com.galvaria.ui.eventdetails.event_row_group;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.data.EventGroupData;
import com.galvaria.domain.model.sellable_item.EventSellableItemGroup;
import com.galvaria.domain.model.sellable_item.EventSellableItemRow;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.eventdetails.EventDetailsAnimationHelper;
import com.galvaria.ui.eventdetails.FlashingView;
import com.galvaria.ui.eventdetails.event_row.DealRowView;
import com.galvaria.ui.eventdetails.event_row.PerformanceRowView;
import com.galvaria.ui.eventdetails.event_row_selector.EventRowView;
import com.galvaria.ui.eventdetails.event_row_selector.OnViewActivatedListener;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class EventSellableItemGroupView extends LinearLayout implements FlashingView {
    /**
     * The description's maxLines while collapsed, compared with BIG_MAX_LINES_NUMBER while
     * expanded; animateMaxLines steps between the two.
     */
    public static final int COLLAPSED_MAX_LINES = 1;
    public static final int BIG_MAX_LINES_NUMBER = 10;
    /**
     * The 300 ms used by every animation here, and also the delay before the minimum price fades
     * in, so the fade starts once the collapse has run.
     */
    private static final long ANIMATION_DURATION = 300l;

    @Bind(R.id.group_title) TextView groupTitle;
    @Bind(R.id.group_rows) ViewGroup groupRows;
    @Bind(R.id.group_description) TextView groupDescription;
    @Bind(R.id.collapse_button) ImageView collapseButton;
    @Bind(R.id.minimum_price) TextView minimumPrice;

    /**
     * Starts true, is set false by newInstance for collapsed groups, and afterwards changes only
     * on the final frame of the expand or collapse animation, not when a toggle begins.
     */
    private boolean expanded = true;
    private FastOutSlowInInterpolator fastOutSlowInInterpolator;
    /**
     * Holds only this group's DealRowViews, for isAllowedToCollapse. The caller's set of the same
     * name also receives the performance rows.
     */
    private Set<DealRowView> toggleableChildren = new HashSet<>();

    public EventSellableItemGroupView(Context context) {
        super(context);
        init(context);
    }

    /**
     * The order matters: the constructor binds the views, then the header is filled, the minimum
     * price computed, the rows added, and finally the initial collapsed state is applied. The
     * group must have at least one row for the minimum price, and the caller's toggleableChildren
     * set gains every row built here.
     */
    public static EventSellableItemGroupView newInstance(@NonNull Context context,
                                                         @NonNull EventSellableItemGroup eventSellableItemGroup,
                                                         @NonNull NumberFormat currencyFormat,
                                                         @NonNull EventGroupData eventGroup,
                                                         @NonNull EventSource eventSource,
                                                         @NonNull OnViewActivatedListener onViewActivatedListener,
                                                         @NonNull PerformanceRowView.OnPerformanceClickedListener onPerformanceSelectedListener,
                                                         @NonNull Set<EventRowView> toggleableChildren,
                                                         @NonNull DealRowView.OnDealClickedListener onDealClickedListener) {
        EventSellableItemGroupView eventSellableItemGroupView = new EventSellableItemGroupView(context);

        eventSellableItemGroupView.groupTitle.setText(eventSellableItemGroup.getName());
        // TextUtils.isEmpty treats null and "" alike, so either one removes the description from
        // the layout.
        if(!TextUtils.isEmpty(eventSellableItemGroup.getDescription())) {
            eventSellableItemGroupView.groupDescription.setText(eventSellableItemGroup.getDescription());
        }
        else {
            eventSellableItemGroupView.groupDescription.setVisibility(GONE);
        }


        eventSellableItemGroupView.minimumPrice.setText(findAndFormatMinimumPrice(eventSellableItemGroup, context, currencyFormat));

        Iterable<EventSellableItemRow> eventSellableItemRows = eventSellableItemGroup.getRows();

        for (EventSellableItemRow eventSellableItemRow : eventSellableItemRows) {
            addNewUiDealRow(context, currencyFormat, eventGroup, eventSource, eventSellableItemRow, onViewActivatedListener, onPerformanceSelectedListener, eventSellableItemGroupView, toggleableChildren, onDealClickedListener);
        }

        // The initial collapsed state is set directly, without animation, and the expand-more icon
        // is shown so the first tap reads as an expand.
        if(eventSellableItemGroup.isCollapsed()) {
            eventSellableItemGroupView.groupRows.setVisibility(GONE);
            eventSellableItemGroupView.groupDescription.setMaxLines(COLLAPSED_MAX_LINES);
            eventSellableItemGroupView.expanded = false;
            eventSellableItemGroupView.minimumPrice.setVisibility(VISIBLE);
            eventSellableItemGroupView.collapseButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand_more_slate_grey_24dp));
        }
        else {
            eventSellableItemGroupView.groupDescription.setMaxLines(BIG_MAX_LINES_NUMBER);
        }

        return eventSellableItemGroupView;
    }

    /**
     * The group must have rows, because Collections.min throws NoSuchElementException on an empty
     * collection. For example, prices 10, 15 and 10 give the formatted 10 followed by "+", and
     * prices 20 and 20 give just the formatted 20.
     */
    private static String findAndFormatMinimumPrice(EventSellableItemGroup eventSellableItemGroup, Context context, NumberFormat currencyFormat) {
        EventSellableItemRow minimumEventSellableItemRow = Collections.min(eventSellableItemGroup.getRows(), new Comparator<EventSellableItemRow>() {
            @Override
            public int compare(EventSellableItemRow lhs, EventSellableItemRow rhs) {
                return Double.compare(lhs.getEventBookingOption().getPrice(), rhs.getEventBookingOption().getPrice());
            }
        });
        double minimumPrice = minimumEventSellableItemRow.getEventBookingOption().getPrice();
        boolean uniquePrice = true;

        // Stops at the first price that differs from the minimum; exact double comparison is
        // enough here because the minimum is one of these same values.
        for (EventSellableItemRow eventSellableItemRow : eventSellableItemGroup.getRows()) {
            if(eventSellableItemRow.getEventBookingOption().getPrice() != minimumPrice) {
                uniquePrice = false;
                break;
            }
        }

        String formattedMinimumPrice = UiUtil.getPriceAsString(minimumPrice, context, currencyFormat);
        if(!uniquePrice) {
            formattedMinimumPrice += "+";
        }
        return formattedMinimumPrice;
    }

    private static void addNewUiDealRow(
            @NonNull Context context,
            @NonNull NumberFormat currencyFormat,
            @NonNull EventGroupData eventGroup,
            @NonNull EventSource eventSource,
            @NonNull EventSellableItemRow eventSellableItemRow,
            @NonNull OnViewActivatedListener onViewActivatedListener,
            @NonNull PerformanceRowView.OnPerformanceClickedListener onPerformanceSelectedListener,
            @NonNull EventSellableItemGroupView eventSellableItemGroupView,
            @NonNull Set<EventRowView> toggleableChildren,
            @NonNull DealRowView.OnDealClickedListener onDealClickedListener) {
        // A booking option with no performance becomes a counter-based deal row, and one with a
        // performance becomes a tappable performance row.
        if (eventSellableItemRow.getEventBookingOption().getPerformance() == null) {
            DealRowView ticketTypeView = DealRowView.newInstance(context, eventSellableItemRow, eventGroup.resourceUri, currencyFormat, onViewActivatedListener, onDealClickedListener);
            eventSellableItemGroupView.groupRows.addView(ticketTypeView);
            // Only deal rows go into the group's own set, since only they have counters that can
            // block a collapse.
            eventSellableItemGroupView.toggleableChildren.add(ticketTypeView);
            toggleableChildren.add(ticketTypeView);
        } else {
            PerformanceRowView ticketTypeView = PerformanceRowView.newInstance(context, eventSellableItemRow, eventGroup, eventSource, currencyFormat, onPerformanceSelectedListener);
            eventSellableItemGroupView.groupRows.addView(ticketTypeView);
            toggleableChildren.add(ticketTypeView);
        }
    }

    /**
     * Inflates deal_group into this view, binds it, and makes a tap anywhere on the section behave
     * like the collapse button.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View rootView = LayoutInflater.from(context).inflate(R.layout.deal_group, this);
        ButterKnife.bind(this, rootView);
        fastOutSlowInInterpolator = new FastOutSlowInInterpolator();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventSellableItemGroupView.this.onCollapseButtonClicked();
            }
        });
    }

    /**
     * Expanding needs no check. Collapsing happens only when isAllowedToCollapse passes; otherwise
     * the tap does nothing at all, so the icon flip and tint stay in step with the real state.
     */
    @OnClick(R.id.collapse_button)
    public void onCollapseButtonClicked() {
        Timber.d("Toggle collapse");
        if(!expanded) {
            animateMaxLines(BIG_MAX_LINES_NUMBER);
            expand(groupRows);
            verticallyFlipDrawable();
            transitionColour(R.color.slate_grey, R.color.YSeawater);
            hideMinPrice();
        } else if (isAllowedToCollapse()) {
            collapse(groupRows);
            verticallyFlipDrawable();
            transitionColour(R.color.YSeawater, R.color.slate_grey);
            showMinPrice();
            animateMaxLines(COLLAPSED_MAX_LINES);
        }
    }

    private void animateMaxLines(int targetMaxLines) {
        // With a single target value, ObjectAnimator reads the current value through getMaxLines
        // and sets the whole numbers in between. For example, going from 1 to 10 passes through 2
        // to 9 over 300 ms.
        ObjectAnimator animation = ObjectAnimator.ofInt(groupDescription, "maxLines", targetMaxLines);
        animation.setInterpolator(fastOutSlowInInterpolator);
        animation.setDuration(ANIMATION_DURATION);
        animation.start();
    }

    private void showMinPrice() {
        minimumPrice.setVisibility(VISIBLE);
        // Starts transparent and then fades only to 0.4 alpha, after the 300 ms delay.
        minimumPrice.setAlpha(0f);
        minimumPrice.animate().setInterpolator(fastOutSlowInInterpolator).setStartDelay(ANIMATION_DURATION).alpha(0.4f);
    }

    private void hideMinPrice() {
        // The view is set to GONE only once the fade ends, so it fades out first and only then
        // stops taking space in the layout.
        minimumPrice.animate().alpha(0f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                minimumPrice.setVisibility(GONE);
            }
        });
    }

    /**
     * A group with no deal rows, such as one made only of performance rows, can always collapse.
     */
    private boolean isAllowedToCollapse() {
        for (DealRowView dealRowView : toggleableChildren) {
            if (dealRowView.getCounter() != 0) {
                return false;
            }
        }

        return true;
    }

    private void transitionColour(@ColorRes int startColour, @ColorRes int endColour) {
        int colorFrom = ContextCompat.getColor(getContext(), startColour);
        int colorTo = ContextCompat.getColor(getContext(), endColour);

        // ArgbEvaluator blends the two resolved colours channel by channel, and each frame tints
        // the button's drawable. The drawable is mutated first so the tint is not shared with
        // other users of the same drawable.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(ANIMATION_DURATION);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                DrawableCompat.setTint(collapseButton.getDrawable().mutate(), (Integer) animator.getAnimatedValue());
            }
        });

        colorAnimation.start();
    }

    private void verticallyFlipDrawable() {
        // The rotation is relative to the current value, so two toggles give 360 degrees, which
        // looks the same as the start.
        collapseButton.animate().rotationXBy(180f).setInterpolator(fastOutSlowInInterpolator).setDuration(ANIMATION_DURATION);
    }

    private void expand(final View v) {
        v.setVisibility(View.VISIBLE);
        // The width is capped at the group's current width while the height is left free, which
        // gives the rows' natural height for the animation to reach.
        final int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        final int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);
        final int targetHeight = v.getMeasuredHeight();

        // Start from zero height and grow to the measured height
        v.getLayoutParams().height = 0;

        // On each frame the height is the target times the progress, for example 400 px at 0.5
        // gives 200 px. The final frame switches to WRAP_CONTENT so the rows can resize later, and
        // marks the group expanded.
        Animation anim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    expanded = true;
                }
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LayoutParams.WRAP_CONTENT
                        : (int)(targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Reports a size change, so the layout is redone on each frame.
                return true;
            }
        };

        anim.setInterpolator(fastOutSlowInInterpolator);
        anim.setDuration(ANIMATION_DURATION);
        v.startAnimation(anim);
    }

    private void collapse(final View v) {
        // Starts from the last measured height. For example, 400 px at a progress of 0.25 gives
        // 400 − 100 = 300 px. The final frame hides the rows and marks the group collapsed instead
        // of setting a zero height, and the next expand resets the height to 0 before it grows.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    expanded = false;
                } else {
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(ANIMATION_DURATION);
        v.startAnimation(a);
    }

    @Override
    public List<Animator> getFlashAnimations() {
        List<Animator> animators;

        // A collapsed group flashes as one view. An expanded group gathers the flashes of each
        // child that is a FlashingView and skips any other child, giving an empty list if there
        // are none.
        if(!expanded){
            animators = Collections.singletonList(EventDetailsAnimationHelper.getFlashAnimation(EventSellableItemGroupView.this));
        } else {
            animators = new ArrayList<>();

            for(int i=0, n = groupRows.getChildCount(); i<n; i++) {
                View child = groupRows.getChildAt(i);
                if(child instanceof FlashingView) {
                    animators.addAll(((FlashingView)child).getFlashAnimations());
                }
            }
        }
        return animators;
    }
}
