/*
 * Binds the time label and the ticket panel of an EventRowTimeSlotView from its inflated layout,
 * and clears both fields on unbind.
 */
package com.galvaria.ui.eventdetails.event_row_time_slot;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvaria.R;

public class EventRowTimeSlotView$$ViewBinder<T extends EventRowTimeSlotView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, using the quoted field name in its message.
    // castView then casts the found view to the field's type.
    view = finder.findRequiredView(source, R.id.time_slot, "field 'timeSlot'");
    target.timeSlot = finder.castView(view, R.id.time_slot, "field 'timeSlot'");
    view = finder.findRequiredView(source, R.id.ticket_group_panel, "field 'ticketGroupPanel'");
    target.ticketGroupPanel = finder.castView(view, R.id.ticket_group_panel, "field 'ticketGroupPanel'");
  }

  @Override public void unbind(T target) {
    target.timeSlot = null;
    target.ticketGroupPanel = null;
  }
}
