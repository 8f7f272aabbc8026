/*
 * Looks up the app bar and the sort floating action menu in the source and casts them into the
 * activity's fields once the parent binder has bound its own; unbind lets the parent clear its
 * fields, then nulls these two.
 */
package com.galvaria.ui;

import android.support.design.widget.AppBarLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.R;

public class EventListActivity$$ViewBinder<T extends com.galvaria.ui.EventListActivity> extends FragmentLauncherActivity$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // Each lookup is required, and the quoted text names the field that any failed lookup or cast
    // refers to.
    view = (View) finder.findRequiredView(source, R.id.appBar, "field 'appBarLayout'");
    target.appBarLayout = (AppBarLayout) finder.castView(view, R.id.appBar, "field 'appBarLayout'");
    view = (View) finder.findRequiredView(source, R.id.sort_by_fab, "field 'fabMenu'");
    target.fabMenu = (FloatingActionMenu) finder.castView(view, R.id.sort_by_fab, "field 'fabMenu'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.appBarLayout = null;
    target.fabMenu = null;
  }
}
