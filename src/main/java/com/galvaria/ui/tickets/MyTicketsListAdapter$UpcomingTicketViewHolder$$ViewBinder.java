/*
 * Connects an upcoming-ticket row to its holder. bind resolves fourteen views by id into holder
 * fields, casting the text and image views and storing plain View fields directly. It then
 * attaches debounced listeners: the archive button calls onArchiveClicked and the row frame calls
 * onBookingClicked. The adapter later changes visibility, text and colours on these fields for
 * each booking, so every id listed must be present in the upcoming row layout. unbind clears the
 * fourteen field references; the frame has no field to clear.
 */
package com.galvaria.ui.tickets;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class MyTicketsListAdapter$UpcomingTicketViewHolder$$ViewBinder<T extends MyTicketsListAdapter.UpcomingTicketViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.event_title, "field 'eventTitle'");
    target.eventTitle = finder.castView(view, R.id.event_title, "field 'eventTitle'");
    view = finder.findRequiredView(source, R.id.event_location, "field 'eventLocation'");
    target.eventLocation = finder.castView(view, R.id.event_location, "field 'eventLocation'");
    view = finder.findRequiredView(source, R.id.event_time, "field 'eventTime'");
    target.eventTime = finder.castView(view, R.id.event_time, "field 'eventTime'");
    view = finder.findRequiredView(source, R.id.num_tickets, "field 'numTickets'");
    target.numTickets = finder.castView(view, R.id.num_tickets, "field 'numTickets'");
    view = finder.findRequiredView(source, R.id.event_month, "field 'eventMonth'");
    target.eventMonth = finder.castView(view, R.id.event_month, "field 'eventMonth'");
    view = finder.findRequiredView(source, R.id.event_day, "field 'eventDay'");
    target.eventDay = finder.castView(view, R.id.event_day, "field 'eventDay'");
    view = finder.findRequiredView(source, R.id.time_left, "field 'timeLeftLabel'");
    target.timeLeftLabel = finder.castView(view, R.id.time_left, "field 'timeLeftLabel'");
    view = finder.findRequiredView(source, R.id.event_week_day, "field 'eventWeekDay'");
    target.eventWeekDay = finder.castView(view, R.id.event_week_day, "field 'eventWeekDay'");
    // leftFrame, firstItemHeader and lastItemFooter are kept as plain View because the adapter
    // only sets their background colour or visibility.
    view = finder.findRequiredView(source, R.id.left_frame, "field 'leftFrame'");
    target.leftFrame = view;
    view = finder.findRequiredView(source, R.id.first_item_header, "field 'firstItemHeader'");
    target.firstItemHeader = view;
    view = finder.findRequiredView(source, R.id.last_item_footer, "field 'lastItemFooter'");
    target.lastItemFooter = view;
    // The archive button is both stored and given a listener; its icon and label are bound
    // separately below so the adapter can colour them on their own.
    view = finder.findRequiredView(source, R.id.btn_archive, "field 'archiveButton' and method 'onArchiveClicked'");
    target.archiveButton = view;
    // DebouncingOnClickListener suppresses a second click arriving right after the first, so a
    // rapid double tap triggers onArchiveClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onArchiveClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.icon_archive, "field 'archiveButtonIcon'");
    target.archiveButtonIcon = finder.castView(view, R.id.icon_archive, "field 'archiveButtonIcon'");
    view = finder.findRequiredView(source, R.id.text_archive, "field 'archiveButtonText'");
    target.archiveButtonText = finder.castView(view, R.id.text_archive, "field 'archiveButtonText'");
    // The frame is looked up only to attach the booking-click listener, but it must still exist,
    // since findRequiredView rejects a missing id.
    view = finder.findRequiredView(source, R.id.frame, "method 'onBookingClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBookingClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.eventTitle = null;
    target.eventLocation = null;
    target.eventTime = null;
    target.numTickets = null;
    target.eventMonth = null;
    target.eventDay = null;
    target.timeLeftLabel = null;
    target.eventWeekDay = null;
    target.leftFrame = null;
    target.firstItemHeader = null;
    target.lastItemFooter = null;
    target.archiveButton = null;
    target.archiveButtonIcon = null;
    target.archiveButtonText = null;
  }
}
