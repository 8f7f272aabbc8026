/*
 * Hosts the share-event screen: the base activity is built with this activity's layout and a red
 * status bar, then ShareEventFragment is started with the extras from the launching intent.
 */
package com.galvaria.ui.share;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galvaria.R;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.event.ShareEventFragment;

public class ShareEventActivity extends FragmentLauncherActivity
{
    @Override
    protected int onProvideContentView()
    {
        return R.layout.activity_share_event;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Called only after super.onCreate, so the base activity's setup is done before a fragment
        // is started into it.
        showContent();
    }

    @Override
    protected int onProvideStatusBarColor()
    {
        return ContextCompat.getColor( this, R.color.status_red );
    }

    private void showContent()
    {
        // show the share fragment with the extras this activity was started with
        startFragment( ShareEventFragment.class, getIntent().getExtras(), null, 0, false );
    }
}
