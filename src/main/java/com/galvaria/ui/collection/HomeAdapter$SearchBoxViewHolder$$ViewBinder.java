/*
 * Binds the search box row's click handlers: it finds the root view and the calendar icon in the
 * source and sends each debounced click to the matching method on the target holder.
 * findRequiredView fails if either id is absent, naming the method in its message.
 */
package com.galvaria.ui.collection;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class HomeAdapter$SearchBoxViewHolder$$ViewBinder<T extends HomeAdapter.SearchBoxViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rootView, "method 'onBoxClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBoxClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.calendar_icon, "method 'onCalendarIconClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCalendarIconClicked();
      }
    });
  }

  /**
   * Nothing to release, because bind stores no view references on the target.
   */
  @Override
  public void unbind(T target) {
  }
}
