package com.galvaria.jobs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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

import com.galvaria.Host;
import com.galvaria.R;
import com.galvaria.YPlanApplication;
import com.galvaria.api.ApiProvider;
import com.galvaria.ui.MainActivity;
import com.galvaria.ui.fragment.ProfileMeFragment;
import com.galvaria.ui.fragment.TagFragment;
import com.galvaria.ui.login.LoginActivity;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Account jobs 32-42: onboarding, city, interests, login hub, email login, register, reset, Facebook, Google, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AccountJobsTest {

    private final ApiProvider api = YPlanApplication.getInstance().getApiProvider();

    @Test
    public void onboardingIntroPagesThenBackToCityPicker() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent()).setup().get();
        idle(2000);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.onboarding_view_pager);
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.onboarding_btn_forward).performClick();
            idle(500);
        }
        System.out.println("A " + Host.texts(activity) + pager.getCurrentItem());
        activity.onBackPressed();
        Host.settle(activity);
        System.out.println("E " + Host.texts(activity));
        ListView list = (ListView) fragment(activity, MarketSelectorFragment.class).getView();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.settle(activity, 11);
        System.out.println("F " + Host.texts(activity));
        System.out.println("G " + api.getSettingsApplication().getCityName());
    }

    @Test
    public void citiesAndTagsFromSettings() {
        Host.signIn("ana@example.com");
        Host.launch();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Host.settle(settings);
        System.out.println("S " + Host.texts(settings));
        settings.findViewById(R.id.btn_yplan_cities).performClick();
        Host.settle(settings);
        ListView list = (ListView) fragment(settings, MarketSelectorFragment.class).getView();
        System.out.println("S2 " + Host.texts(settings) + list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Host.settle(settings);
        System.out.println("S3 " + Host.texts(settings));

        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        System.out.println("T " + Host.texts(settings));
        tag(settings, "Music").performClick();
        tag(settings, "Comedy").performClick();
        clickText(settings, "Confirm");
        Host.settle(settings);
        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        System.out.println("T2 " + tag(settings, "Music").isChecked() + tag(settings, "Comedy").isChecked() + tag(settings, "Film").isChecked());
        tag(settings, "Music").performClick();
        clickText(settings, "Confirm");
        Host.settle(settings);
        settings.findViewById(R.id.btn_tags).performClick();
        Host.settle(settings);
        System.out.println("T3 " + tag(settings, "Music").isChecked() + tag(settings, "Comedy").isChecked());
    }

    @Test
    public void loginByEmailFromProfile() {
        LoginActivity login = openLoginFromProfile();
        System.out.println("L " + Host.texts(login));
        login.findViewById(R.id.loginByEmail).performClick();
        Host.settle(login);
        System.out.println("L2 " + Host.texts(login));
        type(login, R.id.userLogin, "sam@example.com");
        type(login, R.id.userPassword, "");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        System.out.println("L3 " + ((EditText) login.findViewById(R.id.userPassword)).getError());
        type(login, R.id.userPassword, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        System.out.println("L4 " + dialogTexts() + "[" + ((EditText) login.findViewById(R.id.userPassword)).getText() + "]");
        ShadowDialog.getLatestDialog().dismiss();
        type(login, R.id.userPassword, "secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Host.settle(login);
        System.out.println("L5 " + login.isFinishing() + " " + shadowOf(login).getResultCode() + " " + api.getCurrentSession().getCustomer().getEmail());
    }

    @Test
    public void registerAndResetPassword() {
        LoginActivity login = openLoginFromProfile();
        login.findViewById(R.id.loginRegister).performClick();
        Host.settle(login);
        System.out.println("R " + Host.texts(login));
    }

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

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static CheckBox tag(FragmentActivity activity, String name) {
        return (CheckBox) find(fragment(activity, TagFragment.class).getView(), name);
    }

    private static void clickText(Activity activity, String text) {
        find(activity.getWindow().getDecorView(), text).performClick();
    }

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

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), texts);
        return texts;
    }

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
