/*
 * Supplies the onboarding ViewPager with one inflated page per screen description, plus a final
 * login page. Each page is inflated detached, added to the container and returned as its own key
 * object. That is why destroyItem removes it directly and isViewFromObject compares by identity.
 * The login page's buttons are wired by calling back into the owning OnboardingFragment.
 */
package com.galvaria.ui.onboarding;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

import java.util.List;

/**
 * Adapter for the Onboarding screens.
 * Builds pages from a list of {@code OnboardingScreenPOJO}, and adds a login screen as the last page.
 */
class OnboardingAdapter extends PagerAdapter {

    private List<OnboardingScreenPOJO> screens;
    private OnboardingFragment onboardingFragment;

    public OnboardingAdapter(List<OnboardingScreenPOJO> screens, OnboardingFragment onboardingFragment) {
        this.screens = screens;
        this.onboardingFragment = onboardingFragment;
    }

    @Override
    public int getCount() {
        // One extra slot holds the login page, so with three screens the count is four and
        // position 3 is the login page.
        return screens.size() + 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup screen;
        if (position == screens.size()) {
            screen = instantiateLoginScreen(container);
        } else {
            screen = instantiateRegularScreen(container, position);
        }
        // Inflation passes attachToRoot false, so the page is attached here exactly once.
        container.addView(screen);

        return screen;
    }

    private ViewGroup instantiateRegularScreen(ViewGroup container, int position) {

        OnboardingScreenPOJO currentScreen = screens.get(position);

        // inflate frame
        ViewGroup frame = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.onboarding_frame, container, false);

        // set text
        TextView tv = (TextView) UiUtil.findView(frame, R.id.onboarding_frame_section_text);
        tv.setText(currentScreen.text);

        // set top image
        ImageView topImageView = (ImageView) UiUtil.findView(frame, R.id.onboarding_frame_top_image);
        topImageView.setImageResource(currentScreen.topImageResId);

        // set bottom image
        ImageView bottomImageView = (ImageView) UiUtil.findView(frame, R.id.onboarding_frame_bottom_image);
        bottomImageView.setImageResource(currentScreen.bottomImageResId);

        // set floating image
        ImageView floatingImageView = (ImageView) UiUtil.findView(frame, R.id.onboarding_frame_floating_image);
        floatingImageView.setImageResource(currentScreen.floatingImageResId);
        // Tagging the floating image with its drawable id lets the fragment's page transformer
        // tell which effect a page gets without keeping its own lookup.
        floatingImageView.setTag(currentScreen.floatingImageResId);

        return frame;
    }

    private ViewGroup instantiateLoginScreen(ViewGroup container) {

        ViewGroup vg = (ViewGroup) LayoutInflater.from(container.getContext())
                .inflate(R.layout.login_screen, container, false);

        // The fragment attaches the click handlers to this view; the adapter holds no login logic
        // of its own.
        onboardingFragment.setListenersForLoginView(vg);

        return vg;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
