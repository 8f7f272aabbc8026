/*
 * Base activity that hosts BaseFragment screens in the R.id.contentFragment container and manages
 * their back stack, toolbar titles, status bar colour, permission callbacks and activity results.
 * startFragment adds fragments through launchFragment, which uses each fragment's class name as
 * both its tag and its back stack name; getBackStackFragment, finishFragment and the per-class
 * titleDataMap depend on that. Each back stack change refreshes the title and fragment menus and
 * hides the keyboard, and an empty stack calls onNoFragmentsShown. Lifecycle hooks connect the app
 * indexing client, run a device clock check, and pass resume and pause on to the analytics SDKs.
 * Subclasses supply the status bar colour.
 */
package com.galvaria.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManagerHack;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;

import com.adjust.sdk.Adjust;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.permissions.PermissionRequestCallback;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.ui.deeplink.DeepLinkingFragment;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.SearchFragment;
import com.galvaria.ui.fragment.StartupPopupsManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

@Deprecated
public abstract class FragmentLauncherActivity extends BaseActivity
        implements FragmentLauncher, FragmentManager.OnBackStackChangedListener {

    private static final Uri EMPTY_WEB_URL = Uri.parse("");
    private static int activityGlobalCounter;
    /**
     * Wall-clock time of the latest onStop across all instances. It starts at 0, so the first
     * onStart in a process always runs the activation check.
     */
    private static long startTimeActivated;
    @Nullable @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Nullable @Bind(R.id.custom)
    ViewGroup customToolbarView;
    @Nullable @Bind(R.id.extendedToolbar)
    ViewGroup extendedToolbar;
    /**
     * Keyed by fragment class name, so every instance of one fragment class shares a single entry.
     */
    private final Map<String, TitleData> titleDataMap = new HashMap<>();
    /**
     * One-shot permission callbacks keyed by request code; onPermissionRequestResultReceived
     * removes each entry before running it.
     */
    private Map<Integer, PermissionRequestCallback> permissionCallbacksMap;
    private StartupPopupsManager startupPopupsManager;
    /**
     * Per-instance sequence number taken from the static counter; it only appears in the lifecycle
     * log lines.
     */
    private int activityCounter = activityGlobalCounter++;
    /**
     * Uptime in milliseconds before which dispatchTouchEvent drops touches; disableTouch sets it.
     */
    private long touchAllowedAfterTime;
    private FeatureKeeper featureKeeper = new FeatureKeeper(this);
    private GoogleApiClient mClient;
    private NotificationDialog notificationDialog = new NotificationDialog(this);

    /**
     * Writes nothing to outState and does not call super, so neither fragments nor view state go
     * into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate so the theme is in effect for anything inflated during it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);

        // Used by indexView, which does nothing unless the client is connected. It is connected
        // here and again in each onStart, and disconnected in onStop.
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.APP_INDEX_API).build();
        mClient.connect();

        handleIntent(getIntent());
        permissionCallbacksMap = new ArrayMap<>();
        // The toolbar may be absent from the layout. The title is blanked here; setTitleBarText
        // later fills it per fragment.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("");
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Tries the intent data as a deep link first, with the "push" scheme reported as a push
     * notification source. Next it opens a "query" extra as a SearchFragment. Startup popups run
     * only when neither path handled the intent, and each unhandled new intent creates a fresh
     * StartupPopupsManager.
     */
    private void handleIntent(Intent intent) {
        boolean wasHandled = false;
        if (intent.getData() != null) {
            boolean isPushNotification = "push".equals(intent.getScheme());
            wasHandled = DeepLinkingFragment.launchFragment(this, intent,
                    true, isPushNotification ? "push_notification" : "external_link");
        }
        String text = intent.getStringExtra("query");
        if (!wasHandled && !UiUtil.isEmpty(text)) {
            Bundle args = new Bundle();
            args.putString("search", text);
            startFragment(SearchFragment.class, args, null, 0, false);
            wasHandled = true;
        }
        if (!wasHandled) {
            startupPopupsManager = new StartupPopupsManager(this, this);
            startupPopupsManager.onStartup();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.w("MainActivity:onStop %s", activityCounter);
        FragmentManagerHack.disableStateSaving(getSupportFragmentManager());
        // Undoes the registration made in onStart, so back stack changes are only observed while
        // the activity is started.
        getSupportFragmentManager().removeOnBackStackChangedListener(this);

        // onStart compares against this value to decide whether more than five minutes have
        // passed.
        startTimeActivated = System.currentTimeMillis();

        AppEventsLogger.onContextStop();

        mClient.disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Timber.w("MainActivity:onDestroy %s", activityCounter);
        // The popups manager only exists if handleIntent created one.
        if (startupPopupsManager != null)
            startupPopupsManager.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Timber.w("MainActivity:onResume %s", activityCounter);
        // Refreshes the title and menus, because back stack changes made while the listener was
        // detached were not reported.
        updateTitleAndMenu();
        updateOptionsMenu();

        AppEventsLogger.activateApp(this);

        Adjust.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);

        Adjust.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Timber.w("MainActivity:onStart %s", activityCounter);

        transitionStatusBarColor(onProvideStatusBarColor());

        getSupportFragmentManager().addOnBackStackChangedListener(this);

        long now = System.currentTimeMillis();
        // 5 * 60 * 1000 = 300000 ms since the last onStop; otherwise the activation report and
        // clock check are skipped.
        if (now - startTimeActivated > 5 * 60 * 1000) {
            Location lastLocation = YPlanApplication.getInstance().getGeoLocation().getLastKnownLocation();
            YPlanApplication.getInstance().getAnalyticsWrapper().appWasActivated(lastLocation != null);
            // The expected time is the last location fix time. It is raised to a fixed millisecond
            // floor when there is no fix or the fix is older than that floor.
            long networkTime = lastLocation == null ? 1481821990747L : lastLocation.getTime();
            if (networkTime < 1481821990747L) {
                networkTime = 1481821990747L;
            }
            // For example, with a fix 30 hours ahead of the device clock, networkTime minus 25
            // hours is still 5 hours in the future. The wrong-date notice is then shown and an
            // ERROR event is tracked immediately.
            if (networkTime - 25 * 60 * 60 * 1000 > System.currentTimeMillis()) {  // expected network time must be less than current android time
                showNotification(null, getString(R.string.error_wrong_device_date), null);
                Map<String, Object> props = new ArrayMap<>();
                props.put("Message", "WRONG TIME: " + new Date(System.currentTimeMillis()) + " Network time = " + new Date(networkTime));
                YPlanApplication.getInstance().getAnalyticsWrapper().trackImmediately(TrackableEvent.ERROR, props);
            }
        }

        mClient.connect();

    }

    @Override
    public void onBackPressed() {
        // With no fragment in the container, back falls through to the default handling.
        if (getTopFragment() == null) {
            super.onBackPressed();
        } else if (getTopFragment().onBackPressed()) {
            // The fragment consumed back itself; the activity finishes only if nothing is left on
            // the stack.
            if (getBackStackEntryCount() == 0) {
                finish();
            }
        } else if (getBackStackEntryCount() == 1) {
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void indexView(String deepLinkUri, String description) {
        if (mClient.isConnected()) {
            // Builds an app URI under the fixed package prefix and passes an empty web URL with
            // it.
            Uri APP_URI = Uri.parse("android-app://com.galvaria/yplan/" + deepLinkUri);
            AppIndex.AppIndexApi.view(mClient, FragmentLauncherActivity.this, APP_URI, description, EMPTY_WEB_URL, null);
        }
    }

    @Override
    public void startActivity(Class<? extends Activity> activityClass, @NonNull Bundle data) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(data);
        startActivity(intent);
    }

    @Override
    public void startActivityForResult(Class<? extends Activity> activityClass, Bundle data, Activity callingActivity, int reqCode) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtras(data);
        startActivityForResult(intent, reqCode);
    }

    /**
     * Any Throwable from starting the activity is logged and swallowed, so the caller sees no
     * error and no result arrives.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try { // In case of exception on Google Maps code
            super.startActivityForResult(intent, requestCode);
        } catch (Throwable e) {
            Timber.e(e, "Google Maps bug?");
        }
    }

    /**
     * Returns null if reflection cannot instantiate the class. A non-null callingFrag becomes the
     * target that finishFragment later reports to with reqCode. Touches are blocked for 300 ms
     * after the launch.
     */
    @Override
    public BaseFragment startFragment(Class<? extends BaseFragment> fragClass, @NonNull Bundle data, Fragment callingFrag, int reqCode, boolean resetStack) {
        BaseFragment res = null;
        try {
            res = launchFragment(fragClass, data);
            if (callingFrag != null) res.setTargetFragment(callingFrag, reqCode);
            res.setRootOfStack(resetStack);
            disableTouch(300);
        } catch (IllegalAccessException e) {
            Timber.e(e, "Failed to start fragment");
        } catch (InstantiationException e) {
            Timber.e(e, "Failed to instantiate fragment");
        }

        return res;
    }

    @Override
    public void finishFragment(BaseFragment frag, int resultCode) {
        // Reads the target and request code before popping, since they come from the fragment
        // being removed.
        BaseFragment callingFrag = (BaseFragment) frag.getTargetFragment();
        int reqCode = frag.getTargetRequestCode();
        String fragName = frag.getClass().getName();

        // An inclusive pop by this class name removes the fragment's entry and every entry above
        // it. The pop is queued, and the result is delivered right after it is queued.
        popBackStack(fragName, true);
        if (callingFrag != null) {
            callingFrag.onActivityResult(reqCode, resultCode, frag.result);
        }
    }

    @Override
    public void setTitleBarText(BaseFragment frag, CharSequence mainTitle, boolean showShadow, int toolbarColour, int notificationBarColour, boolean fadeout) {
        String fragName = frag.getClass().getName();
        TitleData titleData = titleDataMap.get(fragName);
        if (titleData == null) {
            titleData = new TitleData();
            titleDataMap.put(fragName, titleData);
        }
        titleData.titleMain = mainTitle;
        titleData.showShadow = showShadow;
        titleData.toolbarColour = toolbarColour;
        // A zero notification bar colour falls back to the toolbar colour; for example,
        // (toolbarColour X, notificationBarColour 0) stores X for both.
        titleData.notificationBarColour = notificationBarColour != 0 ? notificationBarColour : toolbarColour;
        titleData.verticalGradient = fadeout;

        //if current top frag, update
        if (getTopFragment() == frag) {
            setTitleBarText(frag);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusBarColour(@ColorRes int statusBarColourRes) {
        // Before Lollipop this does nothing, because the window status bar colour API is not
        // available there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, statusBarColourRes));
        }
    }

    @Override
    public void updateOptionsMenu() {
        // Walks the back stack from bottom to top and tells each fragment that is not finishing
        // which fragment is now on top. An empty stack gives index -1 and notifies no one.
        int topFragIdx = getBackStackEntryCount() - 1;
        if (topFragIdx >= 0) {
            BaseFragment topFrag = getBackStackFragment(topFragIdx);
            for (int i = 0; i <= topFragIdx; i++) {
                BaseFragment frag = getBackStackFragment(i);
                if (!frag.isFinishing()) {
                    frag.onFragmentStackUpdate(topFrag, null);
                }
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        // Changes only reach here between onStart and onStop, when the listener is registered.
        // Reaching zero entries calls onNoFragmentsShown, which finishes the activity by default.
        updateTitleAndMenu();
        updateOptionsMenu();
        hideKeyboard();
        if (getBackStackEntryCount() == 0) {
            onNoFragmentsShown();
        }
    }

    public void setExtendedToolbar(View extended, View custom) {
        // Clears earlier children first so that views from the previous screen do not pile up. A
        // null view hides its container.
        cleanAppBar();
        if (extendedToolbar != null) {
            if (extended != null) {
                extendedToolbar.addView(extended);
                extendedToolbar.setVisibility(View.VISIBLE);
            } else {
                extendedToolbar.setVisibility(View.GONE);
            }
        }
        if (customToolbarView != null) {
            if (custom != null) {
                customToolbarView.addView(custom);
                customToolbarView.setVisibility(View.VISIBLE);
            } else {
                customToolbarView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public FeatureKeeper getFeatureKeeper() {
        return featureKeeper;
    }

    @Override
    public void showNotification(String title, String text, String actionText) {
        hideKeyboard();
        notificationDialog.showNotification(title, text, actionText);
    }

    @Override
    public void disableTouch(int milliSecs) {
        // For example, disableTouch(300) at uptime 10000 blocks touches until uptime 10300.
        touchAllowedAfterTime = SystemClock.uptimeMillis() + milliSecs;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation follows the same path as the back button.
        onBackPressed();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment topFrag = getTopFragment();
        // Keeps the low 16 bits; for example, 0x10005 becomes 5, which is the code the fragment
        // used.
        int maskedRequestCode = requestCode & 0xffff;
        if (topFrag != null) {
            topFrag.onActivityResult(maskedRequestCode, resultCode, data);
        }
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        long now = SystemClock.uptimeMillis();

        boolean handled;

        // A blocked event is reported as handled, so no view receives it.
        if (now < touchAllowedAfterTime) {
            //block event
            handled = true;
        } else {
            try { // in case of DrawerLayout crash
                handled = super.dispatchTouchEvent(ev);
            } catch (Throwable e) {
                handled = true;
                Timber.e(e, "Bug on DrawerLayout?");
            }
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionRequestResultReceived(requestCode, permissions, grantResults);
    }

    @Override
    public void registerPermissionResultCallback(int request, @NonNull PermissionRequestCallback callback) {
        permissionCallbacksMap.put(request, callback);
    }

    @Override
    public void onPermissionRequestResultReceived(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A second registration for the same code replaces the first, and a result with no
        // registered callback is ignored.
        PermissionRequestCallback callback = permissionCallbacksMap.get(requestCode);
        if (callback != null) {
            permissionCallbacksMap.remove(requestCode);
            callback.onPermissionResult(permissions, grantResults);
        }
    }

    /**
     * Called when the back stack becomes empty; subclasses may override the default finish.
     */
    protected void onNoFragmentsShown() {
        finish();
    }

    private BaseFragment launchFragment(Class<? extends BaseFragment> fragmentClass, Bundle arguments)
            throws IllegalAccessException, InstantiationException {
        // Needs a public no-argument constructor, and null arguments become an empty Bundle.
        BaseFragment fragment = fragmentClass.newInstance();
        fragment.setArguments(arguments == null ? new Bundle() : arguments);
        String fragName = fragmentClass.getName();

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The class name serves as both tag and back stack name, which lets getBackStackFragment
        // look the fragment up by entry name.
        trans.add(R.id.contentFragment, fragment, fragName);
        setFragmentTransactionTransition(trans);
        trans.addToBackStack(fragName);
        trans.commitAllowingStateLoss();
        // Running the commit at once means the new fragment is already the top fragment when the
        // method returns, so startFragment can set its target immediately.
        fragmentManager.executePendingTransactions();

        return fragment;
    }

    /**
     * Default is no animation; subclasses may set another transition.
     */
    protected void setFragmentTransactionTransition(FragmentTransaction trans) {
        trans.setTransition(FragmentTransaction.TRANSIT_NONE);
    }

    @ColorInt
    protected abstract int onProvideStatusBarColor();

    private void hideKeyboard() {
        View currentFocus = getWindow().getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }

    private BaseFragment getTopFragment() {
        // The fragment currently in the container, or null when it is empty. The cast assumes only
        // BaseFragments are placed there.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.contentFragment);
    }

    protected int getBackStackEntryCount() {
        FragmentManager fragMan = getSupportFragmentManager();
        return fragMan.getBackStackEntryCount();
    }

    protected void popBackStack(String fragName, boolean isInclusive) {
        FragmentManager fragMan = getSupportFragmentManager();
        // A 0 flag pops only the entries above the named one, and the inclusive flag removes the
        // named entry too.
        FragmentManagerHack.disableStateSaving(fragMan);
        fragMan.popBackStack(fragName, isInclusive ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
    }

    protected BaseFragment getBackStackFragment(int idx) {
        FragmentManager fragMan = getSupportFragmentManager();
        FragmentManager.BackStackEntry fragEntry = fragMan.getBackStackEntryAt(idx);
        // The lookup succeeds because launchFragment gave each fragment the same tag as its back
        // stack entry name.
        return (BaseFragment) fragMan.findFragmentByTag(fragEntry.getName());
    }

    private void updateTitleAndMenu() {
        BaseFragment topFrag = getTopFragment();
        if (topFrag != null) {
            setTitleBarText(topFrag);
        }
    }

    /**
     * When the fragment has no stored title, this climbs to its target fragment recursively. If no
     * ancestor has a title, the toolbar text is left unchanged.
     */
    private void setTitleBarText(BaseFragment frag) {
        if (toolbar != null && titleDataMap != null) {
            String fragName = frag.getClass().getName();
            TitleData titleData = titleDataMap.get(fragName);
            if (titleData == null) titleData = new TitleData();
            if (titleData.titleMain == null) {
                BaseFragment parent = (BaseFragment) frag.getTargetFragment();
                if (parent != null) {
                    setTitleBarText(parent);
                }
            } else {
                // The title is shown with a leading space.
                toolbar.setTitle(" " + titleData.titleMain);
            }
        }
    }

    public void transitionStatusBarColor(@ColorInt int notificationBarTargetColour) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int currentStatusBarColor = getWindow().getStatusBarColor();
            // Only writes the colour when it differs from the current one; before Lollipop this
            // does nothing.
            if (notificationBarTargetColour != currentStatusBarColor) {
                getWindow().setStatusBarColor(notificationBarTargetColour);
            }
        }
    }

    protected void cleanAppBar() {
        if (extendedToolbar != null) extendedToolbar.removeAllViews();
        if (customToolbarView != null) customToolbarView.removeAllViews();
    }

    /**
     * Per-fragment-class title settings written by the public setTitleBarText; titleMain drives
     * the toolbar text.
     */
    private static class TitleData {
        CharSequence titleMain;
        int notificationBarColour;
        int toolbarColour;
        boolean verticalGradient;
        boolean showShadow;
    }

}
