/*
 * Binds the five views of an EventSellableItemGroupView by id: title, rows container, description,
 * collapse button and minimum price. Clicks on the collapse button are routed to
 * onCollapseButtonClicked, and unbind clears all five fields.
 */
package com.galvaria.ui.eventdetails.event_row_group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class EventSellableItemGroupView$$ViewBinder<T extends EventSellableItemGroupView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.group_title, "field 'groupTitle'");
    target.groupTitle = finder.castView(view, R.id.group_title, "field 'groupTitle'");
    view = finder.findRequiredView(source, R.id.group_rows, "field 'groupRows'");
    target.groupRows = finder.castView(view, R.id.group_rows, "field 'groupRows'");
    view = finder.findRequiredView(source, R.id.group_description, "field 'groupDescription'");
    target.groupDescription = finder.castView(view, R.id.group_description, "field 'groupDescription'");
    // The same id supplies both a field and a click handler, so the failure message names both.
    view = finder.findRequiredView(source, R.id.collapse_button, "field 'collapseButton' and method 'onCollapseButtonClicked'");
    target.collapseButton = finder.castView(view, R.id.collapse_button, "field 'collapseButton'");
    // DebouncingOnClickListener ignores a click that arrives before a posted main-thread task
    // turns clicks back on. Because the button handles its own taps, the group's own click
    // listener does not also fire for them.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCollapseButtonClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.minimum_price, "field 'minimumPrice'");
    target.minimumPrice = finder.castView(view, R.id.minimum_price, "field 'minimumPrice'");
  }

  /**
   * Only the fields are cleared; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.groupTitle = null;
    target.groupRows = null;
    target.groupDescription = null;
    target.collapseButton = null;
    target.minimumPrice = null;
  }
}
