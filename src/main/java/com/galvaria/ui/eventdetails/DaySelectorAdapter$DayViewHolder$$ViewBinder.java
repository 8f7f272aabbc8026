/*
 * Copies the day-selector row's two text views into a view holder's fields, looking each up by id
 * in the inflated item, and clears them on unbind; findRequiredView throws if either view is
 * missing from the layout.
 */
package com.galvaria.ui.eventdetails;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvaria.R;

public class DaySelectorAdapter$DayViewHolder$$ViewBinder<T extends DaySelectorAdapter.DayViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.eventDay, "field 'eventDay'");
    target.eventDay = finder.castView(view, R.id.eventDay, "field 'eventDay'");
    view = finder.findRequiredView(source, R.id.eventDate, "field 'eventDate'");
    target.eventDate = finder.castView(view, R.id.eventDate, "field 'eventDate'");
  }

  @Override public void unbind(T target) {
    target.eventDay = null;
    target.eventDate = null;
  }
}
