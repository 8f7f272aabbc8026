/*
 * Shows the user's bookings as a two-column grid with pull-to-refresh, a sign-in button when
 * logged out, and actions to archive, unarchive, open or accept shared tickets. Data comes from
 * endpoint providers: the fragment registers itself as their listener, asks the bookings provider
 * to refresh, and its onDataLoaded and onDataLoadedError callbacks end in refreshUi, which reads
 * the provider's stored bookings and redraws. Archive changes go out as a bulk post on the
 * booking-update provider and, once confirmed, trigger a fresh bookings fetch. Accepting an invite
 * patches the ticket through a separate listener held in ticketPatchListener. The presenter is
 * built with this fragment as its UserInterface and handed to the list adapter.
 */
package com.galvaria.ui.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.data.BookingData;
import com.galvaria.data.BookingsData;
import com.galvaria.data.EventData;
import com.galvaria.data.TicketGroupData;
import com.galvaria.data.TicketShareStatus;
import com.galvaria.proto.ApiBookingUpdate;
import com.galvaria.proto.BulkPost;
import com.galvaria.reporting.analytics.EventSource;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.TabPage;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.MyTicketsDetailFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTicketsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, TabPage, MyTicketsPresenter.UserInterface
{
    @Bind( R.id.ticketsListView ) RecyclerView listView;
    @Bind( R.id.swipe_refresh ) SwipeRefreshLayout swipeRefreshForRecyclerView;
    @Bind( R.id.swipe_refresh_empty_view ) SwipeRefreshLayout swipeRefreshForEmptyView;
    @Bind( R.id.progressBar ) View progressBar;
    @Bind( R.id.signInButton ) Button signInButton;

    /**
     * Booking to open automatically once bookings are shown; it is cleared after the first
     * attempt, so it opens at most once.
     */
    private String openBookingId;
    /**
     * Set when a bookings fetch fails so refreshUi accepts the last stored bookings even though
     * they are no longer valid; refreshUi resets it after drawing.
     */
    private boolean useCached;
    private MyTicketsListAdapter listAdapter;
    private EndPointProvider bookingProvider;
    private EndPointProvider bookingUpdateProvider;
    private EndPointProvider feedbackProvider;
    private EndPointProvider ticketPatchProvider;
    private ApiProviderListener ticketPatchListener;
    private MyTicketsPresenter presenter;

    private GridLayoutManager gridLayoutManager;

    public static final String ARG_OUTING_ID = "outing_id";

    public static final int REQUEST_CODE_SIGN_IN = 29123;

    /**
     * A null outingId is allowed and means no booking is opened automatically.
     */
    public static MyTicketsFragment newInstance( @Nullable String outingId )
    {
        MyTicketsFragment fragment = new MyTicketsFragment();

        Bundle arguments = new Bundle();
        arguments.putString( ARG_OUTING_ID, outingId );

        fragment.setArguments( arguments );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );

        bookingProvider = apiProvider.getEndPointProvider( EndPointList.BOOKINGS );
        bookingUpdateProvider = apiProvider.getEndPointProvider( EndPointList.BOOKING_UPDATE );
        feedbackProvider = apiProvider.getEndPointProvider( EndPointList.FEEDBACK );
        ticketPatchProvider = apiProvider.getEndPointProvider( EndPointList.TICKET_PATCH );
        // Requires arguments to be set, as newInstance does; a fragment built without them fails
        // here.
        openBookingId = getArguments().getString( ARG_OUTING_ID );
        presenter = new MyTicketsPresenter( this );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        listAdapter = null;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        View view = inflater.inflate( R.layout.fragment_my_tickets, container, false );
        ButterKnife.bind( this, view );

        // Two columns; how many columns each item spans is set in refreshUi from the adapter.
        gridLayoutManager = new GridLayoutManager( getActivity(), 2, GridLayoutManager.VERTICAL, false );
        listView.setLayoutManager( gridLayoutManager );

        listAdapter = new MyTicketsListAdapter( presenter );
        listView.setAdapter( listAdapter );

        setSwipeRefreshColorScheme( swipeRefreshForRecyclerView );
        setSwipeRefreshColorScheme( swipeRefreshForEmptyView );
        // Both refresh layouts share this listener, so pulling either the list or the empty view
        // runs refreshPage.
        swipeRefreshForRecyclerView.setOnRefreshListener( this );
        swipeRefreshForEmptyView.setOnRefreshListener( this );

        setTitleBarText( getString( R.string.my_tickets_title ), false, defaultToolbarColour, 0, false );

        signInButton.setVisibility( getFeatureKeeper().isLoggedIn() ? View.INVISIBLE : View.VISIBLE );

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Listeners are removed before ButterKnife.unbind so no callback reaches refreshUi or
        // hideLoading after the bound views are nulled. The booking-update listener is added in
        // updateBooking and is removed only here.
        bookingUpdateProvider.removeApiProviderListener( this );
        feedbackProvider.removeApiProviderListener( this );
        if( ticketPatchListener != null )
        {
            ticketPatchProvider.removeApiProviderListener( ticketPatchListener );
            ticketPatchListener = null;
        }
        ButterKnife.unbind( this );
        super.onDestroyView();
    }

    @Override
    public void onFragmentStackUpdate( BaseFragment topFrag, BaseFragment parentFrag )
    {
        super.onFragmentStackUpdate( topFrag, parentFrag );

        // Redraws whenever this fragment comes back to the top of the stack, for example after
        // closing a booking detail.
        if( topFrag == this )
        {
            refreshUi();
        }
    }

    @Override
    protected boolean hasActivityToolbar()
    {
        return true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        bookingProvider.addApiProviderListener( this ); // must remove on stop
        feedbackProvider.addApiProviderListener( this );

        refreshUi();
    }

    @Override
    public void onStop()
    {
        // Matches the registrations in onStart, so booking results are not delivered while the
        // fragment is stopped.
        bookingProvider.removeApiProviderListener( this );
        feedbackProvider.removeApiProviderListener( this );
        super.onStop();
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );

        // catch the login result
        if( requestCode == 100 )
        {
            // if user cancelled log in, go back to previous fragment
            if( resultCode == Activity.RESULT_CANCELED )
            {
                finish( 0 );
            }
            else
            {
                refreshUi(); // successfully logged in, populate fragment with data
            }
        }
        else if( requestCode == REQUEST_CODE_SIGN_IN )
        {
            // Any other result from the sign-in flow leaves the page as it is.
            if( resultCode == Activity.RESULT_OK )
            {
                // reload the page after signing in
                refreshPage();
            }
        }
    }

    @Override
    public void onDataLoaded( EndPointProvider provider, Object providerData )
    {
        super.onDataLoaded( provider, providerData );

        // Runs for every endpoint result, so any spinner started by a pull or a dialog is cleared.
        hideLoading();

        if( provider.getEndPoint() == EndPointList.BOOKING_POST )
        {
            bookingProvider.refreshData();
        }
        else if( provider.getEndPoint() == EndPointList.BOOKING_UPDATE )
        {
            // After an archive or unarchive the stored bookings are marked invalid before
            // refetching, so the list is redrawn from the server's new state and not from the old
            // data.
            bookingProvider.invalidateData();
            bookingProvider.refreshData();
        }
        else
        {
            // Bookings and feedback results only need a redraw from the data already stored in the
            // provider.
            refreshUi();
        }

    }

    @Override
    public void onDataLoadedError( EndPointProvider provider, Map< String, Object > errorObj, String debugMsg, int errorCode )
    {
        super.onDataLoadedError( provider, errorObj, debugMsg, errorCode );

        hideLoading();

        if( provider.getEndPoint() == EndPointList.BOOKINGS )
        {
            // With useCached set, refreshUi shows the last stored bookings even though the fetch
            // failed.
            useCached = true;
            // refreshUi is skipped when nothing is stored, because with no data it would request
            // the bookings again straight after this failure.
            if( bookingProvider.getData() != null )
            {
                refreshUi();
            }
        }
        else if( provider.getEndPoint() == EndPointList.BOOKING_UPDATE )
        {
        }
    }

    private void hideLoading()
    {
        loadingDialog.hide( true );
        // Both spinners are stopped because the pull may have started on either the list or the
        // empty view.
        swipeRefreshForRecyclerView.setRefreshing( false );
        swipeRefreshForEmptyView.setRefreshing( false );
    }

    @Override
    public void onRefresh()
    {
        refreshPage();
    }

    @Override
    public void refreshPage()
    {
        // When logged in, the fetch result arrives later through onDataLoaded, which hides the
        // spinners. When logged out there is nothing to fetch, so the spinners are stopped here
        // and the sign-in state is drawn.
        if( getFeatureKeeper().isLoggedIn() )
        {
            bookingProvider.invalidateData();
            bookingProvider.refreshData();
        }
        else
        {
            hideLoading();
            refreshUi();
        }
    }

    @Override
    public void trackPageVisited()
    {
    }

    @OnClick( R.id.signInButton )
    public void onSignInClicked()
    {
        // Uses REQUEST_CODE_SIGN_IN, the code onActivityResult checks before reloading the page
        // after a successful sign-in.
        ensureLogin( REQUEST_CODE_SIGN_IN, LoginFragment.Mode.MY_TICKETS );
    }

    @Override
    public void archiveBooking( BookingData booking )
    {
        // Archive and unarchive differ only in the flag on the update; either one is confirmed
        // through BOOKING_UPDATE in onDataLoaded.
        updateBooking( buildItemToUpdate( booking.resourceUri, true ) );
    }

    @Override
    public void unarchiveBooking( BookingData booking )
    {
        updateBooking( buildItemToUpdate( booking.resourceUri, false ) );
    }

    @Override
    public void trackBookingArchived( BookingData booking )
    {
        YPlanApplication.getInstance().getAnalyticsWrapper().trackEvent( TrackableEvent.EventAction.TICKET_ARCHIVE_ATTEMPTED, null, booking.eventGroupData, new HashMap<>(), null );
    }

    @Override
    public void trackBookingUnarchived( BookingData booking )
    {
        YPlanApplication.getInstance().getAnalyticsWrapper().trackEvent( TrackableEvent.EventAction.TICKET_UNARCHIVE_ATTEMPTED, null, booking.eventGroupData, new HashMap<>(), null );
    }

    @Override
    public void openBooking( BookingData booking, String source )
    {
        startFragment( MyTicketsDetailFragment.class, MyTicketsDetailFragment.dataWithBookingAndSource( booking, source ) );
    }

    @Override
    public void acceptTicketInvite( final BookingData booking )
    {
        loadingDialog.show( true );
        analyticsWrapper.track( TrackableEvent.RECEIVE_TICKET_ATTEMPTED );

        HashMap< String, String > patch = new HashMap<>();
        // The only field changed on the ticket is its sharing status, set to CLAIMED.
        patch.put( "sharing_status", TicketShareStatus.CLAIMED.str );

        // The previous listener is replaced on each accept, so only one listener stays on this
        // provider.
        if( ticketPatchListener != null )
        {
            ticketPatchProvider.removeApiProviderListener( ticketPatchListener );
        }
        ticketPatchListener = new ApiProviderListener()
        {
            @Override
            public void onDataLoaded( EndPointProvider provider, Object providerData )
            {
                // On success, refreshPage refetches the bookings when logged in, and the loading
                // dialog is hidden when that fetch reports back through onDataLoaded.
                refreshPage();
                trackSharedTicketClaimback( booking, TrackableEvent.EventAction.SHARE_TICKET_ACCEPT_SUCCEEDED );
            }

            @Override
            public void onDataLoadedError( EndPointProvider provider, Map< String, Object > errorObj, String debugMsg, int errorCode )
            {
                // The dialog is hidden here because the error path may not lead to a later
                // onDataLoaded.
                loadingDialog.hide( true );
                refreshPage();
                trackSharedTicketClaimback( booking, TrackableEvent.EventAction.SHARE_TICKET_ACCEPT_FAILED );

            }
        };
        ticketPatchProvider.addApiProviderListener( ticketPatchListener );

        // The ticket id comes from the resource URI of the booking's claimable ticket.
        ticketPatchProvider.patchData( EndPointList.TICKET_PATCH.getIdFromUuid( booking.getClaimableTicket().getResourceUri() ), patch );
    }

    private void trackSharedTicketClaimback( BookingData booking, TrackableEvent.EventAction shareTicketResult )
    {
        // One entry per ticket group, in the same order: three groups give a three-element array
        // of their booked deals, and an empty group list gives an empty array.
        EventData[] selectedEvents = new EventData[ booking.ticketGroupList.length ];
        for( int i = 0; i < selectedEvents.length; i++ )
        {
            TicketGroupData ticketGroup = booking.ticketGroupList[ i ];
            selectedEvents[ i ] = ticketGroup.bookedDeal;
        }

        analyticsWrapper.trackEvent(
                shareTicketResult,
                selectedEvents, // array of events, as a claimed ticket could be mapped to one or more events
                booking.eventGroupData,
                null,
                new EventSource( "MyTicketsFragment" ) );
    }

    /**
     * Uses the bound views, so it may only run between onCreateView and onDestroyView.
     */
    private void refreshUi()
    {
        boolean hasDisplayableData = true;
        if( getFeatureKeeper().isLoggedIn() )
        {
            signInButton.setVisibility( View.INVISIBLE );
            BookingsData bookings = ( BookingsData ) bookingProvider.getData();
            // Data is shown only if bookings are stored and either still valid or allowed by
            // useCached. For example, after a failed fetch with old data stored, hasValidData is
            // false but useCached is true, so the old list is drawn.
            hasDisplayableData &= ( bookings != null &&
                    ( bookingProvider.hasValidData() || useCached ) );

            progressBar.setVisibility( hasDisplayableData ? View.GONE : View.VISIBLE );

            if( hasDisplayableData )
            {
                // The lookup is set again on each redraw and asks the adapter how many of the two
                // columns each position takes.
                gridLayoutManager.setSpanSizeLookup( new GridLayoutManager.SpanSizeLookup()
                {
                    @Override
                    public int getSpanSize( int position )
                    {
                        return listAdapter.getSpanSize( position );
                    }
                } );

                listAdapter.setBookingList( bookings.bookingList );
                listAdapter.notifyDataSetChanged();
                setEmptyViewVisibility( bookings.bookingList.isEmpty() );

                if( openBookingId != null )
                {
                    // Read from the "source" argument, which newInstance does not set, so it is
                    // null unless the caller added it.
                    String source = getArguments().getString( "source" );
                    openBooking( bookings, openBookingId, source );
                    openBookingId = null; // clear the id
                }
                useCached = false; // reset in case it was set
            }
            else
            {
                // With no usable data the progress bar stays visible and a fetch is requested; its
                // result calls back into onDataLoaded.
                bookingProvider.refreshData();
            }
        }
        else
        {
            signInButton.setVisibility( View.VISIBLE );
            // The list adapter keeps its previous bookings; only the empty view is shown.
            setEmptyViewVisibility( true );
        }
    }

    private void setEmptyViewVisibility( boolean emptyViewVisible )
    {
        // Exactly one of the two refresh layouts is visible at a time, so pull-to-refresh works
        // whether or not the list is empty.
        swipeRefreshForEmptyView.setVisibility( emptyViewVisible ? View.VISIBLE : View.INVISIBLE ); // hide view for layout purposes but not visual purposes
        swipeRefreshForRecyclerView.setVisibility( emptyViewVisible ? View.INVISIBLE : View.VISIBLE ); // hide view for layout purposes but not visual purposes
    }

    private void openBooking( BookingsData bookingsData, String openBookingId, String source )
    {
        List< BookingData > bookingsList = bookingsData.bookingList;

        // Linear scan that stops at the first booking whose resourceUri matches; when none match,
        // nothing is opened.
        for( int i = 0; i < bookingsList.size(); i++ )
        {
            BookingData booking = bookingsList.get( i );
            if( openBookingId.equals( booking.resourceUri ) )
            {
                // open booking in MyTicketsDetailFragment
                if( !isRootOfStack() )
                {
                    // When this fragment is not the root of the stack, it is closed before the
                    // detail fragment is pushed.
                    finish( 0 );
                }
                openBooking( booking, source );
                break;
            }
        }

    }

    private ApiBookingUpdate buildItemToUpdate( String bookingResourceId, boolean archive )
    {
        return ApiBookingUpdate.Builder
                .withResourceId( bookingResourceId )
                .archive( archive )
                .build();
    }

    private void updateBooking( ApiBookingUpdate apiBookingUpdate )
    {
        BulkPost bulkPost = new BulkPost();
        // A single update is wrapped in a bulk post, the form the booking-update endpoint is sent
        // here.
        bulkPost.getItems().add( apiBookingUpdate );

        // The fragment stays registered for booking-update results until onDestroyView.
        bookingUpdateProvider.addApiProviderListener( this );
        bookingUpdateProvider.postData( bulkPost );
    }
}
