/*
 * Hosts the event list fragment and allows at most one instance of itself at a time, tracked
 * through a static reference that each new instance takes over. It tints the status bar by how far
 * the app bar has collapsed and closes the floating action menu when paused.
 */
package com.galvaria.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import butterknife.Bind;

import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.R;
import com.galvaria.ui.fragment.EventListFragment;

public class EventListActivity extends FragmentLauncherActivity implements FragmentLauncher, FragmentManager.OnBackStackChangedListener {


    @Bind(R.id.appBar)
    AppBarLayout appBarLayout;

    @Bind(R.id.sort_by_fab)
    FloatingActionMenu fabMenu;

    private static EventListActivity singleInstance = null; //only used to allow single instance of the activity

    @Override
    protected int onProvideContentView() {
        return R.layout.activity_event_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A newer instance finishes the older one before taking over the reference.
        if (singleInstance != null) {
            singleInstance.finish();
        }
        singleInstance = this;
        // Passes the launching intent's extras straight to the list fragment.
        showContent();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // The offset is 0 when the app bar is fully expanded and grows more negative
                    // as it collapses. With a height of 168 and an offset of -168, the app bar is
                    // fully collapsed and the sticky header colour is used.
                    if (verticalOffset <= -appBarLayout.getHeight()) {
                        getWindow().setStatusBarColor(ContextCompat.getColor(EventListActivity.this, R.color.sticky_header_bg_statusbar));
                    } else {
                        getWindow().setStatusBarColor(ContextCompat.getColor(EventListActivity.this, R.color.status_red));
                    }
                }
            }
        });

    }


    @Override
    protected void onPause() {
        // Closes the menu with animation so it is not left open when the screen comes back.
        fabMenu.close(true);
        super.onPause();
    }

    @Override
    protected int onProvideStatusBarColor() {
        return ContextCompat.getColor(this, R.color.status_red);
    }

    @Override
    protected void onDestroy() {
        // An older instance may be destroyed after a newer one took over, so only the instance
        // still held clears the reference.
        if (singleInstance == this) {
            singleInstance = null;
        }
        super.onDestroy();
    }

    private void showContent() {

        startFragment(EventListFragment.class, getIntent().getExtras(), null, 0, false);
    }


}
