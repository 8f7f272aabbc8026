/*
 * Binds BarcodeFragment's required view R.id.image to its barcodeView field as a NetworkImageView
 * on bind, and clears that field on unbind, so the view is not held after unbinding.
 */
package com.galvaria.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.galvaria.R;
import com.galvaria.ui.widget.NetworkImageView;

public class BarcodeFragment$$ViewBinder<T extends com.galvaria.ui.fragment.BarcodeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.image, "field 'barcodeView'");
    target.barcodeView = (NetworkImageView) finder.castView(view, R.id.image, "field 'barcodeView'");
  }

  @Override public void unbind(T target) {
    target.barcodeView = null;
  }
}
