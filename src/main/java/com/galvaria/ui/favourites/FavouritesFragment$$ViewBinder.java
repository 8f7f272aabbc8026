/*
 * Wires FavouritesFragment's four view fields from the inflated layout and routes sign-in button
 * clicks to onSignInClicked. The fragment calls bind after inflating and unbind when its view is
 * destroyed. After unbind, the view fields are null until the next bind.
 */
package com.galvaria.ui.favourites;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class FavouritesFragment$$ViewBinder<T extends FavouritesFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, final Object source) {
        // findRequiredView throws if the id is absent from the layout, so a layout without this
        // view fails at bind time rather than later with a null field.
        final View emptyViewView = (View) finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
        target.emptyView = emptyViewView;
        final View listViewView = (View) finder.findRequiredView(source, R.id.listView, "field 'favouriteList'");
        // castView checks the found view against the field's type, RecyclerView here, and throws
        // with the given description on a mismatch.
        target.favouriteList = (RecyclerView) finder.castView(listViewView, R.id.listView, "field 'favouriteList'");
        final View signInView = (View) finder.findRequiredView(source, R.id.signInButton, "field 'signInButton' and method 'onSignInClicked'");
        target.signInButton = signInView;
        // DebouncingOnClickListener drops a click that arrives immediately after another, so a
        // fast double tap starts sign-in once.
        signInView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(final View clickedView) {
                target.onSignInClicked();
            }
        });
        final View swipeView = (View) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeLayout'");
        target.swipeLayout = (SwipeRefreshLayout) finder.castView(swipeView, R.id.swipe_refresh, "field 'swipeLayout'");
    }

    @Override
    public void unbind(final T target) {
        // Clearing the fields drops the fragment's references to the destroyed view hierarchy; any
        // code that runs after unbind must not touch them.
        target.emptyView = null;
        target.favouriteList = null;
        target.signInButton = null;
        target.swipeLayout = null;
    }
}
