/*
 * Settings screen that shows SettingsFragment with the launching Intent's extras, using an open
 * transition for fragment transactions. Like the search screen, a static field keeps one live
 * instance: creating a new one finishes the previous one. onDestroy clears the field only while it
 * still points at this instance.
 */
package com.galvaria.ui.settings;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;

import com.galvaria.R;
import com.galvaria.ui.FragmentLauncher;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.fragment.SettingsFragment;

public class SettingsActivity extends FragmentLauncherActivity implements FragmentLauncher, FragmentManager.OnBackStackChangedListener {

    private static SettingsActivity singleInstance;

    @Override
    protected int onProvideContentView() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (singleInstance != null) {
            singleInstance.finish();
        }
        singleInstance = this;

        showContent();
    }

    @Override
    protected int onProvideStatusBarColor() {
        return ContextCompat.getColor(this, R.color.status_red);
    }

    @Override
    protected void onDestroy() {
        // An older instance can finish after a newer one has replaced it in the field. This check
        // keeps the newer reference.
        if (singleInstance == this) {
            singleInstance = null;
        }
        super.onDestroy();
    }


    @Override
    protected void setFragmentTransactionTransition(FragmentTransaction trans) {
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
    }

    private void showContent() {
        startFragment(SettingsFragment.class, getIntent().getExtras(), null, 0, false);
    }
}
