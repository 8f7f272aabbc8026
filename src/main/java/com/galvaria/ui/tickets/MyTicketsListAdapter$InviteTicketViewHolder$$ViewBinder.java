/*
 * Connects an invite-ticket row layout to its holder: bind looks up four views by resource id,
 * casts them and stores them in the holder's fields. It then attaches debounced click listeners so
 * the accept button calls onAcceptClicked and the whole row frame calls onViewClicked. unbind
 * clears the four field references but leaves the listeners on the views.
 */
package com.galvaria.ui.tickets;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class MyTicketsListAdapter$InviteTicketViewHolder$$ViewBinder<T extends MyTicketsListAdapter.InviteTicketViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so every id
    // used here must exist in the invite row layout.
    view = finder.findRequiredView(source, R.id.event_title, "field 'eventTitle'");
    target.eventTitle = finder.castView(view, R.id.event_title, "field 'eventTitle'");
    view = finder.findRequiredView(source, R.id.friend_profile_image, "field 'profileImage'");
    target.profileImage = finder.castView(view, R.id.friend_profile_image, "field 'profileImage'");
    view = finder.findRequiredView(source, R.id.ticket_received_label, "field 'ticketReceivedLabel'");
    target.ticketReceivedLabel = finder.castView(view, R.id.ticket_received_label, "field 'ticketReceivedLabel'");
    view = finder.findRequiredView(source, R.id.accept_btn, "field 'acceptBtn' and method 'onAcceptClicked'");
    target.acceptBtn = finder.castView(view, R.id.accept_btn, "field 'acceptBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAcceptClicked();
      }
    });
    // The frame gets only a listener and no field, so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.frame, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.eventTitle = null;
    target.profileImage = null;
    target.ticketReceivedLabel = null;
    target.acceptBtn = null;
  }
}
