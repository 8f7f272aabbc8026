/*
 * Binds BookingCompletedDialogFragment's two buttons to its click handlers. bind looks up
 * btn_positive and btn_negative in the source view and forwards their clicks to
 * onViewTicketClicked and onDismissClicked. The text passed to findRequiredView names the target
 * method and is used in the error raised when the view is missing. bind stores nothing on the
 * target, so unbind has nothing to clear.
 */
package com.galvaria.ui.eventbooking;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class BookingCompletedDialogFragment$$ViewBinder<T extends com.galvaria.ui.eventbooking.BookingCompletedDialogFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_positive, "method 'onViewTicketClicked'");
    // DebouncingOnClickListener ignores clicks that arrive in rapid succession, so a double tap
    // does not run the handler twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onViewTicketClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_negative, "method 'onDismissClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onDismissClicked();
        }
      });
  }

  @Override
  public void unbind(T target) {
  }
}
