/*
 * Generated ButterKnife binder that finds five views in the MyTicketsFragment layout, casts them
 * and stores them in the fragment's package-visible fields, and wires the sign-in button's click
 * to onSignInClicked. bind is expected to run once per inflated view and unbind when that view is
 * torn down, so the fragment never keeps views from a destroyed layout.
 */
package com.galvaria.ui.tickets;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class MyTicketsFragment$$ViewBinder<T extends MyTicketsFragment> implements ButterKnife.ViewBinder<T>
{
    // specification of the binding between the MyTicketsFragment and the ui elements associated with it.
    @Override
    public void bind( ButterKnife.Finder finder, final T target, Object source )
    {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the layout,
        // so every binding here is mandatory.
        view = ( View ) finder.findRequiredView( source, R.id.ticketsListView, "field 'listView'" );
        target.listView = ( RecyclerView ) finder.castView( view, R.id.ticketsListView, "field 'listView'" );
        view = ( View ) finder.findRequiredView( source, R.id.swipe_refresh, "field 'swipeRefreshForRecyclerView'" );
        target.swipeRefreshForRecyclerView = ( SwipeRefreshLayout ) finder.castView( view, R.id.swipe_refresh, "field 'swipeRefreshForRecyclerView'" );
        view = ( View ) finder.findRequiredView( source, R.id.swipe_refresh_empty_view, "field 'swipeRefreshForEmptyView'" );
        target.swipeRefreshForEmptyView = ( SwipeRefreshLayout ) finder.castView( view, R.id.swipe_refresh_empty_view, "field 'swipeRefreshForEmptyView'" );
        view = ( View ) finder.findRequiredView( source, R.id.progressBar, "field 'progressBar'" );
        // The progress bar field is a plain View, so no cast is needed.
        target.progressBar = view;
        view = ( View ) finder.findRequiredView( source, R.id.signInButton, "field 'signInButton' and method 'onSignInClicked'" );
        target.signInButton = ( Button ) finder.castView( view, R.id.signInButton, "field 'signInButton'" );
        // The debouncing listener drops a click that arrives while an earlier one is still being
        // handled, so a double tap starts only one sign-in.
        view.setOnClickListener( new DebouncingOnClickListener()
        {
            @Override
            public void doClick( View p0 )
            {
                target.onSignInClicked();
            }
        } );
    }

    @Override
    public void unbind( T target )
    {
        // Clearing every bound field lets the fragment outlive its views without holding them.
        target.listView = null;
        target.swipeRefreshForRecyclerView = null;
        target.swipeRefreshForEmptyView = null;
        target.progressBar = null;
        target.signInButton = null;
    }
}
