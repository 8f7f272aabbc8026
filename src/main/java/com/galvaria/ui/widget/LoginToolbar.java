/*
 * A toolbar whose menu and navigation behaviour depend on the login mode, with menu and navigation
 * clicks forwarded to an optional listener.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;

import com.galvaria.R;
import com.galvaria.ui.fragment.LoginFragment;

public class LoginToolbar extends Toolbar {

    public LoginToolbar(Context context) {
        super(context);
    }

    public LoginToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Call once per toolbar: inflateMenu adds to the existing menu, so a second call would append
     * the items again.
     */
    public void setMode(
            @NonNull LoginFragment.Mode mode,
            @Nullable final OnActionClickedListener onMenuItemClickListener) {

        if (mode == LoginFragment.Mode.FIRST_TIME) {
            inflateMenu(R.menu.login_skip);
            // In the first-time mode the navigation icon is made fully transparent rather than
            // removed, and no navigation click listener is set.
            Drawable navigationIcon = getNavigationIcon();
            if (navigationIcon != null) {
                navigationIcon.setAlpha(0);
            }
        } else {
            inflateMenu(R.menu.login_settings);
            // Any other mode shows the settings menu and forwards up-navigation clicks.
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onMenuItemClickListener != null) {
                        onMenuItemClickListener.onNavigateUpClicked();
                    }
                }
            });
        }

        setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // With no listener, no click is consumed.
                if (onMenuItemClickListener != null) {
                    if (item.getItemId() == R.id.skip) {
                        onMenuItemClickListener.onSkipClicked();
                        // Skip reports the click as handled; settings invokes its callback but
                        // still returns false.
                        return true;
                    } else if (item.getItemId() == R.id.settings) {
                        onMenuItemClickListener.onSettingsClicked();
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Receives the three toolbar actions; which of them can fire depends on the mode passed to
     * setMode.
     */
    public interface OnActionClickedListener {
        void onSkipClicked();

        void onSettingsClicked();

        void onNavigateUpClicked();
    }

}
