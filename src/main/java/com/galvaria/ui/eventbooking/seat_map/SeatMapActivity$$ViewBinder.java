/*
 * Binds the seat-map screen's views and two click handlers onto an activity's fields, then clears
 * those fields again. bind looks up each view by id in the given source through the Finder, casts
 * it where the field is narrower than View, and stores it on the target. The checkout and retry
 * buttons also get debounced listeners that call back into the target. unbind nulls every field
 * that bind set.
 */
package com.galvaria.ui.eventbooking.seat_map;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;
import com.galvaria.ui.widget.PriceLegendView;
import com.galvaria.ui.widget.SeatMapView;

/**
 * The type parameter lets this binder serve SeatMapActivity or any subclass of it.
 */
public class SeatMapActivity$$ViewBinder<T extends com.galvaria.ui.eventbooking.seat_map.SeatMapActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView fails, quoting its description string such as "field 'toolbar'", when an id
     * is missing from source, so a layout that lacks any of these thirteen views stops binding at
     * that lookup.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.seatMapView, "field 'seatMapView'");
        target.seatMapView = finder.castView(view, R.id.seatMapView, "field 'seatMapView'");
        view = finder.findRequiredView(source, R.id.priceLegendView, "field 'priceLegendView'");
        target.priceLegendView = finder.castView(view, R.id.priceLegendView, "field 'priceLegendView'");
        view = finder.findRequiredView(source, R.id.checkoutAndLegend, "field 'checkoutAndLegendPanel'");
        // Fields typed as plain View take the found view directly, with no cast.
        target.checkoutAndLegendPanel = view;
        view = finder.findRequiredView(source, R.id.checkoutPanel, "field 'checkoutPanel'");
        target.checkoutPanel = view;
        view = finder.findRequiredView(source, R.id.ticketAndPriceView, "field 'ticketAndPriceView'");
        target.ticketAndPriceView = finder.castView(view, R.id.ticketAndPriceView, "field 'ticketAndPriceView'");
        view = finder.findRequiredView(source, R.id.sectionNameView, "field 'sectionNameView'");
        target.sectionNameView = finder.castView(view, R.id.sectionNameView, "field 'sectionNameView'");
        // The description names both the field and the click method, because this one lookup feeds
        // both of them.
        view = finder.findRequiredView(source, R.id.checkoutButton, "field 'checkoutButton' and method 'onCheckoutClicked'");
        target.checkoutButton = finder.castView(view, R.id.checkoutButton, "field 'checkoutButton'");
        // DebouncingOnClickListener ignores repeated clicks that arrive before it re-enables
        // itself on the main thread, so a fast double tap runs onCheckoutClicked once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                // target is final so that the anonymous listener can capture it; the clicked view
                // p0 is not used.
                target.onCheckoutClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.restrictedViewWarningView, "field 'restrictedViewWarningView'");
        target.restrictedViewWarningView = view;
        view = finder.findRequiredView(source, R.id.errorPanel, "field 'errorPanel'");
        target.errorPanel = view;
        view = finder.findRequiredView(source, R.id.errorMessageView, "field 'errorMessageView'");
        target.errorMessageView = finder.castView(view, R.id.errorMessageView, "field 'errorMessageView'");
        view = finder.findRequiredView(source, R.id.tryButton, "field 'tryButton' and method 'onTryButtonClicked'");
        target.tryButton = finder.castView(view, R.id.tryButton, "field 'tryButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                View p0
            ) {
                target.onTryButtonClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.warmingUpView, "field 'warmingUpView'");
        target.warmingUpView = view;
    }

    /**
     * Releases all thirteen view references that bind set; the click listeners stay attached to
     * the views themselves and are not removed here.
     */
    @Override public void unbind(T target) {
        target.toolbar = null;
        target.seatMapView = null;
        target.priceLegendView = null;
        target.checkoutAndLegendPanel = null;
        target.checkoutPanel = null;
        target.ticketAndPriceView = null;
        target.sectionNameView = null;
        target.checkoutButton = null;
        target.restrictedViewWarningView = null;
        target.errorPanel = null;
        target.errorMessageView = null;
        target.tryButton = null;
        target.warmingUpView = null;
    }
}
