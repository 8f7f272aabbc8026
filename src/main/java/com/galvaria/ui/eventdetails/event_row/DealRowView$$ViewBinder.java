/*
 * Looks up each deal row view by id in the inflated layout, casts it to its field's type and
 * stores it in the DealRowView, then hooks the reset button to onCounterReset. findRequiredView
 * throws if any id is missing. unbind nulls every field but leaves the click listener on the reset
 * view.
 */
package com.galvaria.ui.eventdetails.event_row;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class DealRowView$$ViewBinder<T extends DealRowView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.deal_row_name, "field 'eventName'");
    target.eventName = finder.castView(view, R.id.deal_row_name, "field 'eventName'");
    view = finder.findRequiredView(source, R.id.deal_row_description, "field 'eventTimeDescription'");
    target.eventTimeDescription = finder.castView(view, R.id.deal_row_description, "field 'eventTimeDescription'");
    view = finder.findRequiredView(source, R.id.left_bar_selected, "field 'leftBarSelected'");
    // The left bar is stored as a plain View, so no cast is needed.
    target.leftBarSelected = view;
    view = finder.findRequiredView(source, R.id.counter, "field 'counterTv'");
    target.counterTv = finder.castView(view, R.id.counter, "field 'counterTv'");
    view = finder.findRequiredView(source, R.id.counter_reset, "field 'counterResetButton' and method 'onCounterReset'");
    target.counterResetButton = finder.castView(view, R.id.counter_reset, "field 'counterResetButton'");
    // The debouncing listener ignores further clicks until the main thread runs its posted
    // re-enable, so a quick double tap resets only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCounterReset();
      }
    });
    view = finder.findRequiredView(source, R.id.booking_fee, "field 'bookingFee'");
    target.bookingFee = finder.castView(view, R.id.booking_fee, "field 'bookingFee'");
    view = finder.findRequiredView(source, R.id.base_price, "field 'basePrice'");
    target.basePrice = finder.castView(view, R.id.base_price, "field 'basePrice'");
  }

  @Override public void unbind(T target) {
    target.eventName = null;
    target.eventTimeDescription = null;
    target.leftBarSelected = null;
    target.counterTv = null;
    target.counterResetButton = null;
    target.bookingFee = null;
    target.basePrice = null;
  }
}
