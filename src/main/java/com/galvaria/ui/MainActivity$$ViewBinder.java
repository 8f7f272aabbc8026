/*
 * Binds the main screen's tab layout, tab pager and search button from the inflated layout onto
 * MainActivity after the superclass has bound its own views. It also attaches a debounced click
 * listener that calls onSearchClicked. unbind clears the same three fields after the superclass
 * has run.
 */
package com.galvaria.ui;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvaria.R;
import com.galvaria.ui.widget.MainScreenTabLayout;

public class MainActivity$$ViewBinder<T extends com.galvaria.ui.MainActivity> extends FragmentLauncherActivity$$ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.tabLayout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabLayout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.tabPager, "field 'tabPager'");
    target.tabPager = finder.castView(view, R.id.tabPager, "field 'tabPager'");
    // The description string names both the field and the click method, so an error about a
    // missing view points to both bindings.
    view = finder.findRequiredView(source, R.id.fab_search, "field 'fabSearch' and method 'onSearchClicked'");
    target.fabSearch = finder.castView(view, R.id.fab_search, "field 'fabSearch'");
    // The anonymous listener captures target, so the click keeps calling that activity instance
    // even after unbind nulls its fields.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearchClicked();
      }
    });
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.tabLayout = null;
    target.tabPager = null;
    target.fabSearch = null;
  }
}
