/*
 * ButterKnife binding for SearchActivity: the parent binder runs first, then the floating action
 * menu is bound to fabMenu. Unbinding clears that field after the parent's unbind.
 */
package com.galvaria.ui.search;

import android.view.View;

import butterknife.ButterKnife;

import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.R;
import com.galvaria.ui.FragmentLauncherActivity$$ViewBinder;

public class SearchActivity$$ViewBinder<T extends SearchActivity> extends FragmentLauncherActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView throws if the layout has no R.id.sort_by_fab view, so a layout change shows
    // up here.
    view = finder.findRequiredView(source, R.id.sort_by_fab, "field 'fabMenu'");
    target.fabMenu = finder.castView(view, R.id.sort_by_fab, "field 'fabMenu'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.fabMenu = null;
  }
}
