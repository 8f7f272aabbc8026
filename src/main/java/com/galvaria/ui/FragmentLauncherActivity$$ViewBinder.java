/*
 * Binds the activity's optional toolbar views from the layout into its fields, and clears those
 * fields on unbind.
 */
package com.galvaria.ui;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.galvaria.R;

public class FragmentLauncherActivity$$ViewBinder<T extends FragmentLauncherActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes null as its description, which marks the view as optional. A missing id
    // leaves the field null, which matches the @Nullable fields.
    view = finder.findOptionalView(source, R.id.toolbar, null);
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findOptionalView(source, R.id.custom, null);
    target.customToolbarView = finder.castView(view, R.id.custom, "field 'customToolbarView'");
    view = finder.findOptionalView(source, R.id.extendedToolbar, null);
    target.extendedToolbar = finder.castView(view, R.id.extendedToolbar, "field 'extendedToolbar'");
  }

  /**
   * Drops all three view references so that the activity no longer holds views after unbinding.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.customToolbarView = null;
    target.extendedToolbar = null;
  }
}
