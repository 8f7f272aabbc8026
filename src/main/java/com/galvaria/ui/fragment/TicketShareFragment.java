/*
 * Lets the user share a ticket with a friend. On creation it immediately opens a friend-selection
 * fragment for a result. When that returns OK, it logs analytics and fills the ticket summary view
 * with the buyer, the chosen friend and a send button. Pressing send patches the ticket with the
 * friend's follow URI and a share-requested status, then finishes with OK. Any other result from
 * the selector counts as a cancel.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.data.FriendData;
import com.galvaria.data.TicketShareStatus;
import com.galvaria.proto.Ticket;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.widget.TicketDetailSingleView;

import java.util.HashMap;

public class TicketShareFragment extends BaseFragment {
  /**
   * Request code for the friend selector, matched in onActivityResult.
   */
  private static final int SHARE_GET_SHAREE = 1;

  // Parameters
  private Ticket ticket;

  // Working data
  private FriendData sharee;
  /**
   * Kept so the result handler can read the selection straight from the selector fragment instead
   * of from the returned Intent.
   */
  private SelectAddFriendsListFragment addFriendsListFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ticket = (Ticket) getArguments().getSerializable("ticket");
    Bundle args = new Bundle();
    args.putSerializable("mode", SelectAddFriendsListFragment.Mode.SELECT_FRIEND_FOR_SHARE);
    // The selector is started before this fragment's view exists, so the summary can only be
    // filled in once the result comes back.
    addFriendsListFragment = (SelectAddFriendsListFragment) startFragmentForResult(this, SHARE_GET_SHAREE, SelectAddFriendsListFragment.class, args);
    setTitleBarText(R.string.share_ticket_sharer_send_to_friend);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_ticket_share, container, false);
  }

  @Override
  protected boolean hasActivityToolbar() {
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {

      switch (requestCode) {

        case SHARE_GET_SHAREE:
          // Only the first selected friend is used; an empty selection would make next() throw
          // NoSuchElementException.
          sharee = addFriendsListFragment.getSelectedFriends().iterator().next();
          analyticsWrapper.track().withKeyValue("friend_customer_id", sharee.followUri).withEvent(TrackableEvent.SHARE_TICKET_FRIEND_ADDED);
          analyticsWrapper.pageView("Share ticket confirmation", "Share ticket friend selector");

          // Show summary
          TicketDetailSingleView ticketView = (TicketDetailSingleView) getView().findViewById(R.id.ticket);
          // The click listener passed here is the only path that sends the share request.
          ticketView.setup(
              LayoutInflater.from(getActivity()),
              ticket, null,
              new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  // The ticket id is taken from the ticket's resource URI, and the sharee field is
                  // read when the button is clicked.
                  patchTicket(EndPointList.TICKET_PATCH.getIdFromUuid(ticket.getResourceUri()), sharee.followUri, TicketShareStatus.SHARE_REQUESTED.str);
                }
              },
              getString(R.string.share_ticket_bought_by)
                  .replace("{0}", apiProvider.getSettingsUser().getFullName()),
              apiProvider.getCurrentSession().getCustomer().getProfile().getImage(),
              sharee.name,
              getString(R.string.share_ticket_sharer_send), 1);
          break;

      }

    } else {
      // Reached for any non-OK result code, whatever the request code, so backing out of the
      // selector closes this screen too.
      analyticsWrapper.track(TrackableEvent.SHARE_TICKET_CANCELLED);
      finish(Activity.RESULT_CANCELED);
    }
  }

  /**
   * A null profile is left out of the body entirely. The fragment finishes with OK right after
   * issuing the patch, without waiting for the server response.
   */
  private void patchTicket(String ticketId, String profile, String status) {
    HashMap<String, String> body = new HashMap<>();
    if (profile != null) {
      body.put("sharing_profile", profile);
    }
    body.put("sharing_status", status);
    apiProvider.getEndPointProvider(EndPointList.TICKET_PATCH).patchData(ticketId, body);
    finish(Activity.RESULT_OK);
  }

}
