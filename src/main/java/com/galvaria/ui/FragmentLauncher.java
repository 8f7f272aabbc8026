package com.galvaria.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;

import com.galvaria.permissions.PermissionRequestCallbackHandler;
import com.galvaria.ui.fragment.BaseFragment;

/**
 * Implemented by the activities that host a stack of {@link BaseFragment}s; fragments reach their
 * host only through this interface.
 */
public interface FragmentLauncher extends PermissionRequestCallbackHandler {

    void indexView(String deepLinkUri, String description);

    void startActivity(Class<? extends Activity> activityClass, Bundle data);

    void startActivityForResult(Class<? extends Activity> activityClass, Bundle data, Activity callingActivity, int reqCode);

    /**
     * @param callingFrag receives the result in onActivityResult with reqCode; may be null
     * @param resetStack  the new fragment becomes the root of the stack
     */
    BaseFragment startFragment(Class<? extends BaseFragment> fragClass, Bundle data, Fragment callingFrag, int reqCode, boolean resetStack);

    void finishFragment(BaseFragment frag, int resultCode);

    void setTitleBarText(BaseFragment frag, CharSequence mainTitle, boolean showShadow, int toolbarColour, int notificationBarColour, boolean fadeout);

    void setStatusBarColour(@ColorRes int statusBarColourRes);

    void updateOptionsMenu();

    FeatureKeeper getFeatureKeeper();

    void showNotification(String title, String text, String actionText);

    void disableTouch(int milliSecs);
}
