/*
 * Connects a click on seatMapsSectionView in a DebugActivity layout to onSeatMapsSectionClicked
 * through a debouncing listener. findRequiredView fails when that view is missing from the layout,
 * and unbind has nothing to release.
 */
package com.galvaria.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

// Generated code from Butter Knife. Do not modify!
public class DebugActivity$$ViewBinder<T extends DebugActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.seatMapsSectionView, "method 'onSeatMapsSectionClicked'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSeatMapsSectionClicked();
      }
    });
  }

  @Override public void unbind(T target) { }
}
