/*
 * Wires a PerformanceRowView to its layout: bind finds the availability and minimum price views by
 * id in the source and stores them, cast, in the target's fields, and unbind clears both fields.
 */
package com.galvaria.ui.eventdetails.event_row;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galvaria.R;

public class PerformanceRowView$$ViewBinder<T extends PerformanceRowView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails, naming the quoted field, when the source holds no view with this id.
    view = finder.findRequiredView(source, R.id.availabilityInfoView, "field 'availabilityInfoView'");
    target.availabilityInfoView = finder.castView(view, R.id.availabilityInfoView, "field 'availabilityInfoView'");
    view = finder.findRequiredView(source, R.id.minPriceView, "field 'minPriceView'");
    target.minPriceView = finder.castView(view, R.id.minPriceView, "field 'minPriceView'");
  }

  @Override public void unbind(T target) {
    target.availabilityInfoView = null;
    target.minPriceView = null;
  }
}
