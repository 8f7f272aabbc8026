/*
 * Hosts EventGroupDetailsFragment and passes on the launching intent's extras. A static reference
 * tracks the current instance: each new instance finishes the previous one. onDestroy clears the
 * reference only while it still points to this instance, so a newer instance stays registered.
 */
package com.galvaria.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galvaria.R;
import com.galvaria.ui.eventdetails.EventGroupDetailsFragment;

public class EventGroupDetailsActivity extends FragmentLauncherActivity {

    private static EventGroupDetailsActivity singleInstance;

    @Override
    protected int onProvideContentView() {
        return R.layout.activity_event_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(singleInstance != null){
            singleInstance.finish();
        }
        singleInstance = this;
        showContent();
    }

    @Override
    protected int onProvideStatusBarColor() {
        // From Lollipop on, the window's current status bar colour is kept; older versions get the
        // transparent colour.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return getWindow().getStatusBarColor();
        }else {
            return ContextCompat.getColor(this, R.color.transparent);
        }
    }

    @Override
    protected void onDestroy() {
        if(singleInstance == this){
            singleInstance = null;
        }
        super.onDestroy();
    }

    private void showContent(){
        startFragment(EventGroupDetailsFragment.class, getIntent().getExtras(), null, 0, false);
    }
    
}
