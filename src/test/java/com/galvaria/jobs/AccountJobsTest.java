/*
 * Drives the account flows end to end through real activities against the server started by
 * HostApplication. The flows are first-launch onboarding and the city choice, city and tag
 * settings, the login hub with email login, registration, password reset, Facebook and Google
 * sign-in, and logout. Each test starts from a launcher intent or from a signed-in Host.launch,
 * acts on views by id or by visible text, and lets Host.settle run the looper until the texts stop
 * changing before asserting. The private helpers find a TextView by exact text or a WebView in a
 * view tree, list the texts of the latest dialog, and pick the newest fragment of a class.
 */
package com.galvaria.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Base64;
import android.webkit.WebView;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.galvaria.Host;
import com.galvaria.HostApplication;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.fragment.LoginForgotPasswordFragment;
import com.galvaria.ui.fragment.ProfileMeFragment;
import com.galvaria.ui.fragment.TagFragment;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs 32-42: onboarding, city, interests, login hub, email login, register, reset, Facebook, Google, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountJobsTest {

    private final ApiProvider api = YPlanApplication.getInstance().getApiProvider();

    /**
     * On a fresh install the launch shows onboarding; three forward taps from page 0 land on page
     * index 3, the login page.
     */
    @Test
    public void onboardingIntroPagesThenBackToCityPicker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup().get();
        // idle only advances the looper clock by the given time, with none of settle's real-time
        // wait or stable-text check.
        idle(2000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.onboarding_view_pager);
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.onboarding_btn_forward).performClick();
            idle(500);
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals("Log in with email", ((TextView) pager.findViewById(R.id.loginByEmail)).getText().toString());
        // Back from the onboarding login page leads to the city picker, which lists exactly London
        // and Dublin.
        activity.onBackPressed();
        Host.settle(activity);
        assertEquals(Arrays.asList("London", "Dublin"), Host.texts(activity));
        ListView list = (ListView) fragment(activity, MarketSelectorFragment.class).getView();
        // Position 1 is Dublin, and 1 is passed as the row id too.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // 11 s covers the wait of up to 10 s for a location fix that comes before the home feed
        // loads.
        Host.settle(activity, 11);
        assertTrue(Host.texts(activity).contains("Trad Session on the Quay"));
        // Dublin's event is shown and London's is not, and the chosen city is saved in the app
        // settings.
        assertFalse(Host.texts(activity).contains("Late Jazz at The Blue Note"));
        assertEquals("Dublin", api.getSettingsApplication().getCityName());
    }

    /**
     * A first launch is left on the onboarding login page; the next launch opens the city picker,
     * and a pick there must replace the London feed that loaded earlier.
     */
    @Test
    public void cityPickerAtTheNextLaunchRefreshesTheHomeFeed() {
        MainActivity first = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup().get();
        Host.settle(first, 11); // the home feed loads London's events behind the onboarding
        for (int i = 0; i < 3; i++) {
            first.findViewById(R.id.onboarding_btn_forward).performClick(); // up to the login page, then the app is left
            idle(500);
        }
        // A second MainActivity built from the launcher intent acts as the next launch; the first
        // one is never destroyed.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup().get();
        Host.settle(activity);
        assertEquals(Arrays.asList("London", "Dublin"), Host.texts(activity));
        ListView list = (ListView) fragment(activity, MarketSelectorFragment.class).getView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Only the default settle (at least 3 s, then until the texts hold still), so the Dublin
        // feed has to appear without the location wait.
        Host.settle(activity);
        // The first argument prints all screen texts if the check fails.
        assertTrue(Host.texts(activity).toString(), Host.texts(activity).contains("Trad Session on the Quay"));
        assertFalse(Host.texts(activity).contains("Late Jazz at The Blue Note"));
    }

    @Test
    public void citiesAndTagsFromSettings() {
        // The user is signed in first, and Host.launch marks the first run as done, so settings
        // open over a normal launch.
        Host.signIn("ana@example.com");
        Host.launch();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.settle(settings);
        settings.findViewById(R.id.btn_yplan_cities).performClick();
        Host.settle(settings);
        ListView list = (ListView) fragment(settings, MarketSelectorFragment.class).getView();
        // London, at position 0, starts out checked.
        assertEquals(0, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.settle(settings);
        assertTrue(Host.texts(settings).contains("Dublin"));
        assertEquals("Dublin", ((TextView) settings.findViewById(R.id.yplan_cities_name)).getText().toString());

        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        // Music starts unchecked; Music and Comedy are checked and confirmed, and reopening the
        // tags shows both kept and Film still unchecked.
        assertFalse(tag(settings, "Music").isChecked());
        tag(settings, "Music").performClick();
        tag(settings, "Comedy").performClick();
        clickText(settings, "Confirm");
        Host.settle(settings);
        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        assertTrue(tag(settings, "Music").isChecked() && tag(settings, "Comedy").isChecked());
        assertFalse(tag(settings, "Film").isChecked());
        // Unchecking Music alone and confirming leaves Comedy checked, so a confirm removes tags
        // as well as adding them.
        tag(settings, "Music").performClick();
        clickText(settings, "Confirm");
        Host.settle(settings);
        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        assertFalse(tag(settings, "Music").isChecked());
        assertTrue(tag(settings, "Comedy").isChecked());
    }

    @Test
    public void loginByEmailFromProfile() {
        LoginActivity login = openLoginFromProfile();
        // Texts come sorted top to bottom, then left to right; opened from the profile, the top
        // item reads Settings, while after a logout it reads Skip.
        assertEquals(Arrays.asList("Settings", "Log in with Facebook", "Log in with Google", "Log in with email", "New here? Sign up with email"), Host.texts(login));
        login.findViewById(R.id.loginByEmail).performClick();
        Host.settle(login);
        type(login, R.id.userLogin, "sam@example.com");
        // An empty password is stopped in the form by a field error on the password field.
        type(login, R.id.userPassword, "");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        assertEquals("Please check this field", ((EditText) login.findViewById(R.id.userPassword)).getError().toString());
        // A wrong password brings the error message in a dialog with a single OK button and clears
        // the password field.
        type(login, R.id.userPassword, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        assertEquals(Arrays.asList("Wrong password", "OK"), dialogTexts());
        assertEquals("", ((EditText) login.findViewById(R.id.userPassword)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.userPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        assertLoggedIn(login, "sam@example.com");
    }

    @Test
    public void registerByEmailWithTermsLinks() {
        LoginActivity login = openLoginFromProfile();
        login.findViewById(R.id.loginRegister).performClick();
        Host.settle(login);
        // The second clickable span of the terms line opens the Privacy policy page, loaded from
        // the server's /pages/privacy.
        TextView links = (TextView) find(login.getWindow().getDecorView(), "By registering you agree to our Terms and conditions and Privacy policy.");
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[1].onClick(links);
        Host.settle(login);
        assertTrue(Host.texts(login).contains("Privacy policy"));
        assertEquals(HostApplication.server().baseUrl() + "/pages/privacy", shadowOf(webView(login.getWindow().getDecorView())).getLastLoadedUrl());
        // Back closes the page and returns to the registration form.
        login.onBackPressed();
        Host.settle(login);
        // zoe@example is rejected by the form with a field error on the login field, before any
        // sign-up.
        type(login, R.id.userLogin, "zoe@example");
        type(login, R.id.userPassword, "pass12");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        assertEquals("Please check this field", ((EditText) login.findViewById(R.id.userLogin)).getError().toString());
        // With the full address, the same password registers the user and signs them in.
        type(login, R.id.userLogin, "zoe@example.com");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        assertLoggedIn(login, "zoe@example.com");
    }

    @Test
    public void resetPassword() {
        LoginActivity login = openLoginFromProfile();
        login.findViewById(R.id.loginByEmail).performClick();
        Host.settle(login);
        // extra_links opens the forgot-password form.
        login.findViewById(R.id.extra_links).performClick();
        Host.settle(login);
        // The field is looked up inside the fragment's view, because findViewById on the activity
        // could return the login form's field with the same id.
        View forgot = fragment(login, LoginForgotPasswordFragment.class).getView();
        ((EditText) forgot.findViewById(R.id.userLogin)).setText("nobody@example.com");
        login.findViewById(R.id.btnRemindMe).performClick();
        Host.settle(login);
        // An unknown email brings an error dialog.
        assertEquals(Arrays.asList("No account with this email", "OK"), dialogTexts());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) forgot.findViewById(R.id.userLogin)).setText("ana@example.com");
        login.findViewById(R.id.btnRemindMe).performClick();
        Host.settle(login);
        // A known email brings the success dialog, and after it the top text on screen is Log in
        // with email.
        assertEquals(Arrays.asList("Success", "We have sent you an email to reset your password.", "OK"), dialogTexts());
        assertEquals("Log in with email", Host.texts(login).get(0));
    }

    @Test
    public void loginWithFacebookThenTokenSync() {
        HostApplication.server().addFacebookToken("fb-token-1", "mia@example.com");
        LoginActivity login = openLoginFromProfile();
        login.findViewById(R.id.btn_login_facebook).performClick();
        Host.settle(login);
        // The SDK starts FacebookActivity for a result; the test builds it from that intent and
        // sets login as the caller, so its result can be handed back.
        ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
        ActivityController<FacebookActivity> controller = Robolectric.buildActivity(FacebookActivity.class, started.intent);
        shadowOf(controller.get()).setCallingActivity(login.getComponentName());
        FacebookActivity facebook = controller.setup().get();
        Host.settle(facebook);
        // The SDK's own sign-in page (m.facebook.com, unreachable here) ends by redirecting to fbconnect://success.
        WebView web = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The login dialog's URL asks for the birthday, likes, friends and email permissions.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("scope=user_birthday%2Cuser_likes%2Cuser_friends%2Cemail"));
        // signed_request is the literal sig, a dot, then URL-safe Base64 without line breaks of
        // JSON carrying user_id 4.
        String signed = "sig." + Base64.encodeToString("{\"user_id\":\"4\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        // Feeding the redirect URL to the dialog's WebViewClient completes the SDK login with
        // fb-token-1, which expires in 3600 s, one hour.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success?access_token=fb-token-1&expires_in=3600&signed_request=" + signed);
        Host.settle(facebook);
        assertTrue(facebook.isFinishing());
        // Hands FacebookActivity's result code and intent to the login activity, as the system
        // would.
        shadowOf(login).receiveResult(started.intent, shadowOf(facebook).getResultCode(), shadowOf(facebook).getResultIntent());
        Host.settle(login);
        assertLoggedIn(login, "mia@example.com");
        AccessToken now = AccessToken.getCurrentAccessToken();
        // The current token is replaced by fb-token-2 for the same app and user; after a fresh
        // sign-in the server's customer carries fb-token-2, so the changed token reached the
        // server.
        AccessToken.setCurrentAccessToken(new AccessToken("fb-token-2", now.getApplicationId(), now.getUserId(), null, null, null, null, null));
        Host.settle(login);
        Host.signIn("mia@example.com");
        Host.settle(login);
        assertEquals("fb-token-2", api.getCurrentSession().getCustomer().getFacebookToken());
    }

    @Test
    public void loginWithGoogleThenLogoutWithDisconnect() {
        shadowOf(AccountManager.get(YPlanApplication.getInstance())).addAccount(new Account("leo@example.com", "com.google"));
        LoginActivity login = openLoginFromProfile();
        login.findViewById(R.id.btn_login_google).performClick();
        Host.settle(login);
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, since a fragment's startActivityForResult puts its
        // own bits above them.
        assertEquals(225, picker.requestCode & 0xffff);
        // The picker covers the login screen; coming back to it opens no second picker.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(login);
        // Drains every activity started since the picker and checks that none of them is the
        // picker again.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(login).getNextStartedActivityForResult()) != null; ) {
            assertFalse(next.intent.filterEquals(picker.intent));
        }
        // Returns the chosen account name, as the picker would.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "leo@example.com"));
        Host.settle(login);
        assertLoggedIn(login, "leo@example.com");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.settle(settings);
        // After a Google login, the logout dialog gains a checkbox to disconnect the Google
        // account.
        settings.findViewById(R.id.btn_logout).performClick();
        assertEquals(Arrays.asList("Are you sure you want to log out?", "Also disconnect my Google account", "Cancel", "Log out"), dialogTexts());
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.disconnect_checkbox)).setChecked(true);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With disconnect checked and the logout confirmed, the session is gone and LoginActivity
        // is started.
        Host.settle(settings);
        assertNull(api.getCurrentSession());
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutFromSettings() {
        Host.signIn("sam@example.com");
        Host.launch();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.settle(settings);
        settings.findViewById(R.id.btn_logout).performClick();
        // Without a Google login, the confirm dialog has no disconnect checkbox.
        assertEquals(Arrays.asList("Are you sure you want to log out?", "Cancel", "Log out"), dialogTexts());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(settings);
        // The intent that logout started is kept so that LoginActivity can be built from it below.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertNull(api.getCurrentSession());
        assertFalse(YPlanApplication.getInstance().getCommsProcessor().isLoggedIn());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Host.settle(login);
        // The hub opened after a logout shows Skip where the profile route shows Settings.
        assertEquals(Arrays.asList("Skip", "Log in with Facebook", "Log in with Google", "Log in with email", "New here? Sign up with email"), Host.texts(login));
    }

    /**
     * Opens the last tab, the profile, and taps sign in; Robolectric only records the started
     * activity, so LoginActivity is built from that recorded intent.
     */
    private LoginActivity openLoginFromProfile() {
        MainActivity main = Host.launch();
        ViewPager tabs = (ViewPager) main.findViewById(R.id.tabPager);
        tabs.setCurrentItem(tabs.getAdapter().getCount() - 1);
        Host.settle(main);
        fragment(main, ProfileMeFragment.class).getView().findViewById(R.id.signInButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        Host.settle(login);
        return login;
    }

    /**
     * A finished activity with RESULT_OK and a session for the given email together make a
     * successful login.
     */
    private void assertLoggedIn(LoginActivity login, String email) {
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(email, api.getCurrentSession().getCustomer().getEmail());
    }

    /**
     * Moves the main looper's clock on by ms and runs whatever falls due; it does not wait for
     * network threads or for the texts to settle.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Finds a tag's checkbox by its exact label inside the newest TagFragment.
     */
    private static CheckBox tag(FragmentActivity activity, String name) {
        return (CheckBox) find(fragment(activity, TagFragment.class).getView(), name);
    }

    private static void clickText(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals text;
     * unlike Host.texts it also searches hidden views, and it returns null when nothing matches.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * First WebView found in depth-first order, or null.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Texts of the latest dialog in view-tree order, not sorted by screen position as in
     * Host.texts.
     */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * isShown is false when the view or any ancestor is hidden, so texts under a hidden parent are
     * dropped even though the walk still goes through them.
     */
    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Searches from the end of the list so that the fragment added last wins when several of the
     * class exist, and throws instead of returning null.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> cls) {
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (cls.isInstance(all.get(i))) {
                return cls.cast(all.get(i));
            }
        }
        throw new AssertionError("no " + cls.getSimpleName() + " in " + all);
    }
}
