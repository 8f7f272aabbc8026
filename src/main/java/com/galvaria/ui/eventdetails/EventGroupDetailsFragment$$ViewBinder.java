/*
 * Binds the event group details fragment's layout views to its fields and wires the checkout
 * click, in the form ButterKnife expects of a ViewBinder. bind looks up each view id with
 * findRequiredView, which fails using the quoted description when the view is absent, then casts
 * the view to the field's type and stores it on the target. unbind sets the same ten fields back
 * to null, so the fragment holds no references to a view hierarchy it no longer shows.
 */
package com.galvaria.ui.eventdetails;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

/**
 * The type parameter lets one binder serve EventGroupDetailsFragment and any subclass, since every
 * field it writes is declared there.
 */
public class EventGroupDetailsFragment$$ViewBinder<T extends EventGroupDetailsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup; every view is found first and then cast, so a wrong
        // view type is reported with the field name.
        View view;
        view = (View) finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
        target.viewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'viewPager'");
        view = (View) finder.findRequiredView(source, R.id.multipleTimes, "field 'multipleTimes'");
        target.multipleTimes = (ViewGroup) finder.castView(view, R.id.multipleTimes, "field 'multipleTimes'");
        view = (View) finder.findRequiredView(source, R.id.booking_panel, "field 'bookingPanel'");
        target.bookingPanel = (ViewGroup) finder.castView(view, R.id.booking_panel, "field 'bookingPanel'");
        view = (View) finder.findRequiredView(source, R.id.eventTitle, "field 'eventTitle'");
        target.eventTitle = (TextView) finder.castView(view, R.id.eventTitle, "field 'eventTitle'");
        view = (View) finder.findRequiredView(source, R.id.btn_share_event, "field 'btnShareEvent'");
        target.btnShareEvent = (Button) finder.castView(view, R.id.btn_share_event, "field 'btnShareEvent'");
        // The description names both the field and the click method because this single view
        // supplies the checkoutButton field and also receives the onCheckoutTapped listener.
        view = (View) finder.findRequiredView(source, R.id.checkout_button, "field 'checkoutButton' and method 'onCheckoutTapped'");
        target.checkoutButton = (ViewGroup) finder.castView(view, R.id.checkout_button, "field 'checkoutButton'");
        // DebouncingOnClickListener collapses rapid repeated clicks, so a quick double tap on
        // checkout does not start the booking flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // target is final so the anonymous listener can call back into the fragment.
                target.onCheckoutTapped();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.checkout_counter, "field 'checkoutCounter'");
        target.checkoutCounter = (TextView) finder.castView(view, R.id.checkout_counter, "field 'checkoutCounter'");
        view = (View) finder.findRequiredView(source, R.id.checkout_label, "field 'checkoutLabel'");
        target.checkoutLabel = (TextView) finder.castView(view, R.id.checkout_label, "field 'checkoutLabel'");
        view = (View) finder.findRequiredView(source, R.id.checkout_sum, "field 'checkoutSum'");
        target.checkoutSum = (TextView) finder.castView(view, R.id.checkout_sum, "field 'checkoutSum'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'fragmentToolbar'");
        target.fragmentToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'fragmentToolbar'");
    }

    /**
     * Only the fields are cleared; the checkout listener set in bind stays on the view it was
     * attached to.
     */
    @Override
    public void unbind(T target) {
        target.viewPager = null;
        target.multipleTimes = null;
        target.bookingPanel = null;
        target.eventTitle = null;
        target.btnShareEvent = null;
        target.checkoutButton = null;
        target.checkoutCounter = null;
        target.checkoutLabel = null;
        target.checkoutSum = null;
        target.fragmentToolbar = null;
    }
}
