/*
 * Wires a ProfileHeaderView to its child views. bind looks up each required view by id inside
 * source and stores the two text views in the target's package-private fields. It also attaches
 * debouncing click listeners to three panels, and each listener forwards to the matching handler
 * method on the target. unbind clears only the two stored fields; the click listeners stay on the
 * panel views.
 */
package com.galvaria.ui.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;

public class ProfileHeaderView$$ViewBinder<T extends ProfileHeaderView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the description string names
    // the field or method in that failure.
    view = finder.findRequiredView(source, R.id.followingCount, "field 'followingCount'");
    target.followingCount = finder.castView(view, R.id.followingCount, "field 'followingCount'");
    view = finder.findRequiredView(source, R.id.availableCredit, "field 'availableCredit'");
    target.availableCredit = finder.castView(view, R.id.availableCredit, "field 'availableCredit'");
    view = finder.findRequiredView(source, R.id.settingsPanel, "method 'onSettingsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onSettingsClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.creditPanel, "method 'onCreditClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCreditClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.addFriendsPanel, "method 'onAddFriendsClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onAddFriendsClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    target.followingCount = null;
    target.availableCredit = null;
  }
}
