package com.galvaria.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.api.ApiProviderListener;
import com.galvaria.api.EndPointProvider;
import com.galvaria.reporting.analytics.AnalyticsWrapper;
import com.galvaria.ui.FeatureKeeper;
import com.galvaria.ui.FragmentLauncher;
import com.galvaria.ui.FragmentLauncherActivity;
import com.galvaria.ui.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * Base of the screens hosted by a {@link FragmentLauncher} activity: starting and finishing
 * fragments with results, the shared toolbar, the loading and notification dialogs, and the
 * default handling of API responses (errors hide the loading dialog, mark the failed input fields
 * and show the server's message).
 */
public class BaseFragment extends Fragment implements ApiProviderListener {

    /**
     * Input views by the API field names that error responses and form checks report.
     */
    private static final Map<String, int[]> FIELD_VIEWS = new HashMap<>();

    static {
        // The map is static and filled once, shared by every screen. "email" names two views,
        // sign-up and login, and an error marks whichever one the current screen has.
        FIELD_VIEWS.put("first_name", new int[]{ R.id.user_name });
        FIELD_VIEWS.put("last_name", new int[]{ R.id.user_surname });
        FIELD_VIEWS.put("phone_number", new int[]{ R.id.user_phone });
        FIELD_VIEWS.put("email", new int[]{ R.id.user_email, R.id.userLogin });
        FIELD_VIEWS.put("password", new int[]{ R.id.userPassword });
        FIELD_VIEWS.put("number", new int[]{ R.id.ccard_card_number });
        FIELD_VIEWS.put("cvv", new int[]{ R.id.ccard_cvv });
        FIELD_VIEWS.put("credit_code", new int[]{ R.id.redeem_code });
    }

    /**
     * Passed back to the calling fragment (or activity) when this fragment finishes.
     */
    public Intent result;

    protected ApiProvider apiProvider;
    protected AnalyticsWrapper analyticsWrapper;
    protected LoadingDialog loadingDialog;
    protected FragmentLauncher fragmentLauncher;
    protected int defaultToolbarColour;
    protected View extendedToolbar;
    private View customToolbarView;
    private boolean finishing;
    private boolean rootOfStack;
    /**
     * Fragments are full screen unless a subclass turns it off.
     */
    private boolean fullScreen = true;

    /**
     * Turns off split touch in the whole view tree, so a second finger cannot touch another view.
     */
    public static void disableSplitTouch(View root) {
        // Plain views end the recursion. Every group in the tree is changed, not just the root.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            group.setMotionEventSplittingEnabled(false);
            for (int i = 0; i < group.getChildCount(); i++) {
                disableSplitTouch(group.getChildAt(i));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentLauncher; any other host fails here with a
        // ClassCastException.
        fragmentLauncher = (FragmentLauncher) context;
        apiProvider = YPlanApplication.getInstance().getApiProvider();
        analyticsWrapper = YPlanApplication.getInstance().getAnalyticsWrapper();
        // A new loading dialog is made on every attach, bound to the new activity context.
        loadingDialog = new LoadingDialog(context);
        defaultToolbarColour = ContextCompat.getColor(context, R.color.YRed);
    }

    /**
     * Subclasses that call super get their toolbar extras created here; the returned view is null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are built here because onFragmentStackUpdate hands them to the activity.
        // Subclasses that skip super get no toolbar extras.
        extendedToolbar = onCreateExtendedToolbar(inflater, container, savedInstanceState);
        customToolbarView = onCreateCustomToolbarView(inflater, container, savedInstanceState);
        return null;
    }

    @Override
    public void onDestroy() {
        // The dialog is hidden before the fragment goes, so it cannot stay on screen after its
        // owner is gone.
        loadingDialog.hide(false);
        super.onDestroy();
    }

    /**
     * Without an enter animation the fragment appears at once instead of with the transition.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter && !hasEnterAnimation()) {
            // An alpha animation from 1 to 1 with zero duration does nothing, and returning it
            // replaces the transition nextAnim would have played.
            Animation none = new AlphaAnimation(1, 1);
            none.setDuration(0);
            return none;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object data) {
        Timber.v("%s loaded %s", getClass().getSimpleName(), provider.getEndPoint());
    }

    /**
     * Hides the loading dialog, marks the input fields the server names in "fields" and shows the
     * server's "message", or the connection error when there is none.
     */
    @Override
    public void onDataLoadedError(EndPointProvider provider, Map<String, Object> errorInfo, String debugMsg, int errorCode) {
        Timber.w("%s failed to load %s: %d %s", getClass().getSimpleName(), provider.getEndPoint(), errorCode, debugMsg);
        // The dialog is hidden before the cache-miss return, so a cache miss also ends the loading
        // state.
        loadingDialog.hide(true);
        if ("Cache miss".equals(debugMsg)) {
            return; // a cache-only read (StartupPopupsManager's bookings) found nothing: no request failed
        }
        // errorInfo may be null, and any message that is not a String gives way to the connection
        // error text.
        Object message = errorInfo == null ? null : errorInfo.get("message");
        String text = message instanceof String ? (String) message : getString(R.string.error_internet_down);
        // Fields are marked only while the view exists; the notification shows either way.
        if (errorInfo != null && errorInfo.get("fields") instanceof List && getView() != null) {
            //noinspection unchecked
            setTextFieldErrors((List<String>) errorInfo.get("fields"), text);
        }
        showNotification(null, text, R.string.btn_OK);
    }

    // ---- hooks for subclasses and hosting activities ----

    /**
     * @return true when the back press was handled here
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Called on every fragment of the stack when the stack changes. Only the top fragment keeps
     * its options menu, and the top fragment decides whether the activity toolbar shows and which
     * extra toolbar views it holds.
     */
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        boolean isTop = topFrag == this;
        // Fragments below the top keep their menu items hidden, so only one screen's menu shows at
        // a time.
        setMenuVisibility(isTop);
        if (isTop) {
            FragmentLauncherActivity activity = (FragmentLauncherActivity) getActivity();
            ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                if (hasActivityToolbar()) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
            }
            // The top fragment's views are handed over on every stack change, even when they are
            // null.
            activity.setExtendedToolbar(extendedToolbar, customToolbarView);
        }
    }

    /**
     * Called after the host refilled this fragment's arguments in place.
     */
    public void onNewArguments() {
    }

    public boolean hasEnterAnimation() {
        return true;
    }

    protected boolean hasActivityToolbar() {
        return true;
    }

    /**
     * @return a view shown below the activity toolbar while this fragment is on top, or null
     */
    protected View onCreateExtendedToolbar(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * @return a view shown inside the activity toolbar while this fragment is on top, or null
     */
    protected View onCreateCustomToolbarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    // ---- stack state ----

    public void finish(int resultCode) {
        // The flag is set before the launcher is called, so isFinishing is already true during the
        // teardown it starts.
        finishing = true;
        fragmentLauncher.finishFragment(this, resultCode);
    }

    public boolean isFinishing() {
        return finishing;
    }

    public boolean isRootOfStack() {
        return rootOfStack;
    }

    public void setRootOfStack(boolean rootOfStack) {
        this.rootOfStack = rootOfStack;
    }

    /**
     * A full-screen fragment hides the fragments below it.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    protected void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * True when this fragment is shown in the activity's fragment stack, or when the stack is empty
     * (the pages under it are then on top).
     */
    protected boolean isTopFragment() {
        if (!isAdded()) {
            return false;
        }
        Fragment top = getFragmentManager().findFragmentById(R.id.contentFragment);
        // With an empty stack the tab pages show; the one the pager shows counts as on top.
        return top == this || (top == null && getUserVisibleHint());
    }

    // ---- navigation ----

    public void startActivity(Class<? extends Activity> activityClass, Bundle data) {
        fragmentLauncher.startActivity(activityClass, data);
    }

    public BaseFragment startFragment(Class<? extends BaseFragment> fragClass, Bundle data) {
        // With no calling fragment and request code 0, no result is delivered. The last argument
        // marks a root start.
        return fragmentLauncher.startFragment(fragClass, data, null, 0, false);
    }

    protected BaseFragment startFragmentAsRoot(Class<? extends BaseFragment> fragClass, Bundle data) {
        return fragmentLauncher.startFragment(fragClass, data, null, 0, true);
    }

    /**
     * callingFrag receives the result in onActivityResult with reqCode when the new fragment
     * finishes.
     */
    protected BaseFragment startFragmentForResult(Fragment callingFrag, int reqCode, Class<? extends BaseFragment> fragClass, Bundle data) {
        return fragmentLauncher.startFragment(fragClass, data, callingFrag, reqCode, false);
    }

    protected FeatureKeeper getFeatureKeeper() {
        return fragmentLauncher.getFeatureKeeper();
    }

    /**
     * @return true if logged in; otherwise the login screen opens and answers with reqCode
     */
    public boolean ensureLogin(int reqCode, LoginFragment.Mode mode) {
        return getFeatureKeeper().ensureLogin(getActivity(), reqCode, mode);
    }

    protected boolean ensurePaymentDetails(int reqCode, int messageResId) {
        return getFeatureKeeper().ensurePaymentDetails(this, reqCode, messageResId);
    }

    protected boolean ensureUserDetails(int reqCode, int messageResId) {
        return getFeatureKeeper().ensureUserDetails(this, reqCode, messageResId);
    }

    protected void indexView(String deepLinkUri, String description) {
        fragmentLauncher.indexView(deepLinkUri, description);
    }

    protected void disableTouch(int millis) {
        fragmentLauncher.disableTouch(millis);
    }

    /**
     * Opens the mail composer addressed to the current market's support address.
     */
    protected void sendSupportEmail() {
        String email = apiProvider.getSettingsApplication().getSupportEmail();
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
        // The chooser lets the user pick the mail app; the title is null.
        startActivity(Intent.createChooser(intent, null));
    }

    // ---- toolbar and dialogs ----

    protected void setTitleBarText(int titleResId) {
        setTitleBarText(getString(titleResId));
    }

    protected void setTitleBarText(CharSequence title) {
        // Defaults: shadow on, red toolbar, notification bar colour 0 (the same as the toolbar),
        // no fade.
        setTitleBarText(title, true, defaultToolbarColour, 0, false);
    }

    /**
     * @param notificationBarColour 0 to use the toolbar colour
     */
    protected void setTitleBarText(CharSequence title, boolean showShadow, int toolbarColour, int notificationBarColour, boolean fadeout) {
        fragmentLauncher.setTitleBarText(this, title, showShadow, toolbarColour, notificationBarColour, fadeout);
    }

    /**
     * @param buttonTextResId text of the dismiss button, 0 for none
     */
    protected void showNotification(String title, String text, int buttonTextResId) {
        // A resource id of 0 becomes a null button text.
        fragmentLauncher.showNotification(title, text, buttonTextResId == 0 ? null : getString(buttonTextResId));
    }

    protected void setSwipeRefreshColorScheme(SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setColorSchemeResources(R.color.YRed, R.color.YSeawater, R.color.YSea, R.color.YLavender);
    }

    // ---- form helpers ----

    protected String getEditText(View root, int viewId) {
        // The view must exist and be an EditText, or this throws.
        return ((EditText) root.findViewById(viewId)).getText().toString();
    }

    protected void setText(View root, int viewId, String text) {
        ((TextView) root.findViewById(viewId)).setText(text);
    }

    /**
     * Shows message as the error of each input view of this screen that maps to one of the API
     * field names; names with no view here are skipped.
     */
    protected void setTextFieldErrors(List<String> apiFieldNames, String message) {
        // The caller must make sure the view exists; onDataLoadedError checks getView before
        // calling.
        View root = getView();
        for (String field : apiFieldNames) {
            int[] viewIds = FIELD_VIEWS.get(field);
            if (viewIds != null) {
                for (int viewId : viewIds) {
                    View view = root.findViewById(viewId);
                    // Views with a mapped id that are not EditTexts are left alone. setError also
                    // shows the message next to the field.
                    if (view instanceof EditText) {
                        ((EditText) view).setError(message);
                    }
                }
            }
        }
    }
}
