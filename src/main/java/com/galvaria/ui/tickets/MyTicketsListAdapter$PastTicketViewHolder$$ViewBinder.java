/*
 * Wires a past-ticket row to its holder: bind fetches seven views by id and stores them in the
 * holder. It attaches debounced click listeners that route the review button, the top frame and
 * the unarchive button to the holder's three click methods. unbind nulls those same seven fields,
 * while the listeners stay attached to the views.
 */
package com.galvaria.ui.tickets;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class MyTicketsListAdapter$PastTicketViewHolder$$ViewBinder<T extends MyTicketsListAdapter.PastTicketViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_title, "field 'eventTitle'");
    target.eventTitle = finder.castView(view, R.id.event_title, "field 'eventTitle'");
    view = finder.findRequiredView(source, R.id.event_date, "field 'eventDate'");
    target.eventDate = finder.castView(view, R.id.event_date, "field 'eventDate'");
    view = finder.findRequiredView(source, R.id.review_button, "field 'reviewButton' and method 'onReviewClicked'");
    // Stored as a plain View without castView because the holder declares this field as View, so
    // there is no type to check.
    target.reviewButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReviewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.top_frame, "field 'topFrame' and method 'onBookingClicked'");
    target.topFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBookingClicked();
      }
    });
    // The icon is cast to the holder's ImageView field, so a layout element of another type under
    // this id fails during bind rather than at first use.
    view = finder.findRequiredView(source, R.id.review_icon, "field 'reviewIcon'");
    target.reviewIcon = finder.castView(view, R.id.review_icon, "field 'reviewIcon'");
    view = finder.findRequiredView(source, R.id.review_text, "field 'reviewText'");
    target.reviewText = finder.castView(view, R.id.review_text, "field 'reviewText'");
    view = finder.findRequiredView(source, R.id.btn_unarchive, "field 'unarchiveButton' and method 'onUnarchiveClicked'");
    target.unarchiveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnarchiveClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.eventTitle = null;
    target.eventDate = null;
    target.reviewButton = null;
    target.topFrame = null;
    target.reviewIcon = null;
    target.reviewText = null;
    target.unarchiveButton = null;
  }
}
