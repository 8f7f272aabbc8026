/*
 * Builds the connection-lost screen in code: a message and two buttons. Each button finishes the
 * fragment with its own result code, and back does the same as cancel.
 */
package com.galvaria.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvaria.R;

/**
 * Shown when a list has nothing to show and failed to load: retry finishes with RESULT_OK so the
 * caller stays and reloads, cancel or back finishes with RESULT_CANCELED.
 */
public class ConnectionLostFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Calling super lets BaseFragment create the toolbar extras; its null return value is
        // ignored.
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundResource(R.color.background_main);
        // A clickable root takes the touches, so taps on empty space do not reach the fragments
        // below.
        root.setClickable(true);
        TextView message = new TextView(inflater.getContext());
        message.setText(R.string.error_internet_down);
        root.addView(message);
        addButton(root, R.string.btn_tap_to_retry, Activity.RESULT_OK);
        addButton(root, R.string.btn_cancel, Activity.RESULT_CANCELED);
        return root;
    }

    private void addButton(LinearLayout root, int textResId, final int resultCode) {
        Button button = new Button(root.getContext());
        button.setText(textResId);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(resultCode);
            }
        });
        root.addView(button);
    }

    @Override
    public boolean onBackPressed() {
        finish(Activity.RESULT_CANCELED);
        // Returning true tells the host the back press was handled, so it does not also run its
        // own back handling.
        return true;
    }
}
