/*
 * Hosts EventsBookingSummaryFragment in an activity started for a result. startForResult launches
 * it with request code 505 and the caller's bundle, and showContent passes those extras to the
 * fragment as its arguments. A static field tracks the current instance, so a newly created
 * instance finishes the previous one. When the fragment finishes, its result code and result data
 * become the activity's result.
 */
package com.galvaria.ui.eventbooking;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.galvaria.R;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.fragment.BaseFragment;

public class EventsBookingSummaryActivity extends FragmentLauncherActivity {

    public static final int REQ_CODE = 505;
    /**
     * Holds the most recently created instance; onCreate replaces it and onDestroy clears it.
     */
    private static EventsBookingSummaryActivity singleInstance;

    public static void startForResult(Activity from, Bundle bundle) {
        Intent intent = new Intent(from, EventsBookingSummaryActivity.class);
        intent.putExtras(bundle);
        from.startActivityForResult(intent, REQ_CODE);
    }

    @Override
    protected int onProvideContentView() {
        return R.layout.activity_event_booking_summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep only one instance: finish the previously created one
        if (singleInstance != null) {
            singleInstance.finish();
        }
        singleInstance = this;

        showContent();
    }

    @Override
    public void finishFragment(BaseFragment frag, int resultCode) {
        super.finishFragment(frag, resultCode);
        // The result is set after super.finishFragment, with frag.result as the result Intent. A
        // code such as RESULT_OK and the fragment's data therefore reach the caller's
        // onActivityResult under request code 505.
        setResult(resultCode, frag.result);
    }

    @Override
    protected int onProvideStatusBarColor() {
        // From Lollipop on, this returns the window's current status bar colour, which leaves the
        // colour unchanged. Earlier versions use the transparent colour resource, because
        // Window.getStatusBarColor exists only from API 21.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                getWindow().getStatusBarColor() : ContextCompat.getColor(this, R.color.transparent);
    }

    @Override
    protected void onDestroy() {
        // The reference is cleared only if it still points at this activity. A newer instance may
        // already have replaced it, and clearing it then would stop a later instance from
        // finishing that newer one.
        if (singleInstance == this) {
            singleInstance = null;
        }
        super.onDestroy();
    }

    private void showContent() {
        // Passes the launch intent's extras to the fragment as its arguments.
        startFragment(EventsBookingSummaryFragment.class, getIntent().getExtras(), null, 0, false);
    }
}
