/*
 * Wires ProfileMeFragment's views and click handlers to a view hierarchy. bind looks up each id in
 * source and stores the view in the matching field of target, and unbind nulls those fields so the
 * fragment keeps no stale views.
 */
package com.galvaria.ui.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class ProfileMeFragment$$ViewBinder<T extends ProfileMeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error that names the given description when the id is absent,
    // so the layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
    target.emptyView = view;
    view = finder.findRequiredView(source, R.id.profileView, "field 'profileView'");
    target.profileView = view;
    view = finder.findRequiredView(source, R.id.activityList, "field 'activityList'");
    target.activityList = finder.castView(view, R.id.activityList, "field 'activityList'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = view;
    view = finder.findRequiredView(source, R.id.signInButton, "method 'onSignInClicked'");
    // The debouncing listener ignores rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.settingsButton, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettingsClicked();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.emptyView = null;
    target.profileView = null;
    target.activityList = null;
    target.progressBar = null;
  }
}
