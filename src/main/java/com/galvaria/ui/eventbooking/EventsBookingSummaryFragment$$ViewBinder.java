/*
 * Connects the booking summary fragment's fields and click handlers to views in its inflated
 * layout. bind looks up each required id inside source through the Finder, casts the view to the
 * field's type and assigns it. It also attaches debouncing click listeners that call the
 * fragment's pay-now and change-method handlers. unbind clears the same view fields to null so the
 * fragment stops referencing those views.
 */
package com.galvaria.ui.eventbooking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

/**
 * T is bounded by the fragment type, so both methods can write its package-private view fields and
 * call its click handlers directly.
 */
public class EventsBookingSummaryFragment$$ViewBinder<T extends EventsBookingSummaryFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView looks up the id inside source and fails when it is absent; the quoted text
    // names the field in that failure. castView then converts the found view to the field's
    // declared type.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.booking_ticket_type, "field 'ticketType'");
    target.ticketType = finder.castView(view, R.id.booking_ticket_type, "field 'ticketType'");
    view = finder.findRequiredView(source, R.id.booking_ticket_amount, "field 'ticketAmount'");
    target.ticketAmount = finder.castView(view, R.id.booking_ticket_amount, "field 'ticketAmount'");
    view = finder.findRequiredView(source, R.id.booking_subtotal_amount, "field 'subtotalAmount'");
    target.subtotalAmount = finder.castView(view, R.id.booking_subtotal_amount, "field 'subtotalAmount'");
    view = finder.findRequiredView(source, R.id.booking_total_amount, "field 'totalAmount'");
    target.totalAmount = finder.castView(view, R.id.booking_total_amount, "field 'totalAmount'");
    view = finder.findRequiredView(source, R.id.booking_reward_amount, "field 'rewardAmount'");
    target.rewardAmount = finder.castView(view, R.id.booking_reward_amount, "field 'rewardAmount'");
    view = finder.findRequiredView(source, R.id.booking_credit_card_description, "field 'creditCardDescription'");
    target.creditCardDescription = finder.castView(view, R.id.booking_credit_card_description, "field 'creditCardDescription'");
    view = finder.findRequiredView(source, R.id.booking_subtotal_header, "field 'subtotalHeader'");
    target.subtotalHeader = finder.castView(view, R.id.booking_subtotal_header, "field 'subtotalHeader'");
    view = finder.findRequiredView(source, R.id.booking_rewards_header, "field 'rewardsHeader'");
    target.rewardsHeader = finder.castView(view, R.id.booking_rewards_header, "field 'rewardsHeader'");
    // The two separators are held as plain View fields, so the found view is stored without a
    // cast.
    view = finder.findRequiredView(source, R.id.booking_subtotal_separator, "field 'subtotalSeparator'");
    target.subtotalSeparator = view;
    view = finder.findRequiredView(source, R.id.booking_rewards_separator, "field 'rewardsSeparator'");
    target.rewardsSeparator = view;
    view = finder.findRequiredView(source, R.id.payment_method_panel, "field 'paymentMethodSection'");
    target.paymentMethodSection = finder.castView(view, R.id.payment_method_panel, "field 'paymentMethodSection'");
    view = finder.findRequiredView(source, R.id.booking_fees_title, "field 'feesTitle'");
    target.feesTitle = finder.castView(view, R.id.booking_fees_title, "field 'feesTitle'");
    view = finder.findRequiredView(source, R.id.booking_fees_amount, "field 'feesAmount'");
    target.feesAmount = finder.castView(view, R.id.booking_fees_amount, "field 'feesAmount'");
    // The description names both the field and the click method because one view serves both.
    view = finder.findRequiredView(source, R.id.pay_now_btn, "field 'payNowButton' and method 'onPayNowClicked'");
    target.payNowButton = finder.castView(view, R.id.pay_now_btn, "field 'payNowButton'");
    // The debouncing listener drops clicks that arrive right after an accepted one, so a quick
    // double tap on pay now reaches onPayNowClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onPayNowClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.android_pay_frame, "field 'androidPayFrame'");
    target.androidPayFrame = finder.castView(view, R.id.android_pay_frame, "field 'androidPayFrame'");
    view = finder.findRequiredView(source, R.id.main_panel, "field 'mainPanel'");
    target.mainPanel = finder.castView(view, R.id.main_panel, "field 'mainPanel'");
    view = finder.findRequiredView(source, R.id.android_pay_method_panel, "field 'androidPayMethodPanel'");
    target.androidPayMethodPanel = finder.castView(view, R.id.android_pay_method_panel, "field 'androidPayMethodPanel'");
    view = finder.findRequiredView(source, R.id.android_pay_method, "field 'androidPayMethod'");
    target.androidPayMethod = finder.castView(view, R.id.android_pay_method, "field 'androidPayMethod'");
    // This button has no field; it is looked up only to attach the change-method click handler.
    view = finder.findRequiredView(source, R.id.android_pay_change_method_button, "method 'onAndroidPayChangeMethodClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onAndroidPayChangeMethodClicked();
      }
    });
  }

  /**
   * Clears every field that bind assigned; the click listeners set on the views are left in place.
   */
  @Override
  public void unbind(T target) {
    target.toolbar = null;
    target.ticketType = null;
    target.ticketAmount = null;
    target.subtotalAmount = null;
    target.totalAmount = null;
    target.rewardAmount = null;
    target.creditCardDescription = null;
    target.subtotalHeader = null;
    target.rewardsHeader = null;
    target.subtotalSeparator = null;
    target.rewardsSeparator = null;
    target.paymentMethodSection = null;
    target.feesTitle = null;
    target.feesAmount = null;
    target.payNowButton = null;
    target.androidPayFrame = null;
    target.mainPanel = null;
    target.androidPayMethodPanel = null;
    target.androidPayMethod = null;
  }
}
