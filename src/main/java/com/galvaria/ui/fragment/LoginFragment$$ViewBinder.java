/*
 * Binds and clears LoginFragment's toolbar field: bind looks up the R.id.toolbar view in the
 * source and casts it into the field, and unbind sets the field back to null.
 */
package com.galvaria.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.ui.widget.LoginToolbar;

public class LoginFragment$$ViewBinder<T extends LoginFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}
