/*
 * Runs first-launch onboarding: a splash image over a set of intro pages followed by a login page,
 * then hands off to market selection. onCreateView builds the pager, its adapter and a custom page
 * transformer. It also adds an indicator listener that tracks each page in analytics and blends
 * background and status-bar colours as the user swipes. A delayed task fades the splash away and
 * restores the system bars. The login page's buttons open login fragments for a result, and
 * skipping login, a loaded session or a logged-in stack change opens the market selector, whose
 * result decides when this fragment finishes.
 */
package com.galvaria.ui.onboarding;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.CirclePageIndicator;
import com.galvaria.R;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointProvider;
import com.galvaria.reporting.analytics.TrackableEvent;
import com.galvaria.reporting.analytics.TrackableEventWithVarName;
import com.galvaria.ui.UiUtil;
import com.galvaria.ui.fragment.BaseFragment;
import com.galvaria.ui.fragment.LoginByEmailFragment;
import com.galvaria.ui.fragment.LoginFragment;
import com.galvaria.ui.fragment.LoginRegisterFragment;
import com.galvaria.ui.fragment.LoginWithFacebookFragment;
import com.galvaria.ui.fragment.LoginWithGoogleFragment;
import com.galvaria.ui.marketselector.MarketSelectorFragment;
import com.galvaria.ui.widget.LoginToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code Fragment} for Onboarding screens.
 * Uses a {@link ViewPager} to show the various screens with auto-generated pages
 * based on content from a list of {@code OnboardingScreenPOJO}, and also adds transformations
 * for transitions between the screens.
 */
public class OnboardingFragment extends BaseFragment {

    /**
     * Delay in milliseconds before the splash starts fading; the next constant is the length of
     * that fade and of the matching fade-in of the navigation controls.
     */
    private static final int SPLASH_FADE_WAIT = 1500;
    private static final int SPLASH_FADE_DURATION = 1000;

    /**
     * Transparent image used where a screen shows no image.
     */
    private static final int EMPTY_IMAGE = R.drawable.onboarding_transparent;

    /**
     * Screen descriptions shared with the adapter; their size is the index of the login page,
     * which the listeners and trackPageView compare against.
     */
    private List<OnboardingScreenPOJO> screens;
    private CirclePageIndicator cpIndicator;
    private ViewPager viewPager;
    private FrameLayout navigationFrame;
    private ImageView splash;
    /** Used for analytics. */
    private int pageSkippedFrom;
    /**
     * Navigation bar height read at view creation; the transformer adds it to page heights when
     * sliding images.
     */
    private int navBarHeight;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        navBarHeight = UiUtil.getNavBarHeight(getActivity());

        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        // The bars stay hidden under the splash until fadeSplashScreen shows them again.
        hideSystemUI();

        // The fade runs after SPLASH_FADE_WAIT, by which time the rest of onCreateView has
        // assigned splash and navigationFrame, both of which the fade uses.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fadeSplashScreen();
            }
        }, SPLASH_FADE_WAIT);

        splash = (ImageView) UiUtil.findView(view, R.id.onboarding_splash_screen);
        viewPager = (ViewPager) UiUtil.findView(view, R.id.onboarding_view_pager);
        // Three screens plus login make four pages, so a limit of three keeps every page attached
        // from any position; the scroll listener looks up the bottom section and the login page
        // inside the pager.
        viewPager.setOffscreenPageLimit(3);
        screens = getOnboardingScreenPOJOs();

        final ArgbEvaluator colorFadeHelper = new ArgbEvaluator();
        final FloatEvaluator alphaHelper = new FloatEvaluator();

        final ViewGroup bottomNavigation = (ViewGroup)
                UiUtil.findView(view, R.id.onboarding_bottom_controls);

        // The adapter needs screens assigned first, and receives this fragment so it can wire the
        // login page.
        viewPager.setAdapter(new OnboardingAdapter(screens, this));
        createTransformer();

        cpIndicator = (CirclePageIndicator) UiUtil.findView(view, R.id.onboarding_page_indicator);
        cpIndicator.setViewPager(viewPager);
        cpIndicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                trackPageView(position);
                // Reaching the login page, by swiping, the forward button or skip, turns off
                // onboarding for future launches.
                if (position == screens.size()) {
                    apiProvider.getSettingsApplication().setShouldShowOnboarding(false);
                }

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the left-hand page index and an offset from 0 to 1 toward
                // the next page; an index equal to the screen count means the login page fills the
                // view.
                if (position == screens.size()) { // LOGIN screen
                    // this colour goes behind all the login screens as a base, so we may as well
                    // reset it every time to cover things up
                    int yRed = getResources().getColor(R.color.YRed);
                    viewPager.setBackgroundColor(yRed);
                    bottomNavigation.setVisibility(View.GONE);
                } else {
                    // Bottom controls are hidden while the login page shows and restored on any
                    // regular page.
                    bottomNavigation.setVisibility(View.VISIBLE);

                    Integer topColour;
                    Integer bottomColour;
                    Integer titleColour;
                    // Before the last screen, each colour is blended from this screen toward the
                    // next by positionOffset; at 0.5 ArgbEvaluator returns the midpoint of each
                    // ARGB channel.
                    if (position < screens.size() - 1) {
                        topColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).topColour,
                                screens.get(position + 1).topColour);
                        bottomColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).bottomColour,
                                screens.get(position + 1).bottomColour);
                        titleColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).bottomColour,
                                screens.get(position + 1).bottomColour);
                    } else { // special case for the last page
                        // On the last regular screen the next page is the login page, so the blend
                        // targets screen 0's colours instead. The bottom controls also fade out:
                        // an offset of 0.25 gives alpha 0.75.
                        topColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).topColour,
                                screens.get(0).topColour);
                        bottomColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).bottomColour,
                                screens.get(0).bottomColour);
                        titleColour = (Integer) colorFadeHelper.evaluate(positionOffset,
                                screens.get(position).bottomColour,
                                screens.get(0).topColour);

                        bottomNavigation.setAlpha(alphaHelper.evaluate(positionOffset, 1f, 0f));
                    }

                    // The title colour goes to the status bar, which only changes on Lollipop and
                    // later.
                    updateStatusBarColour(titleColour);

                    // The pager background shows the top colour, while a page's bottom section
                    // takes the bottom colour.
                    viewPager.setBackgroundColor(topColour);

                    viewPager.findViewById(R.id.onboarding_frame_bottom_section)
                            .setBackgroundColor(bottomColour);

                    if (position == screens.size() - 1) { // LAST (previous) page
                        // While sliding from the last screen to login, the login page's background
                        // follows the same bottom colour so the two pages match during the swipe.
                        viewPager.findViewWithTag("login_screen").setBackgroundColor(bottomColour);
                    }
                }
            }
        });

        ImageButton forwardButton = (ImageButton) UiUtil.findView(view, R.id.onboarding_btn_forward);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advances one page with a smooth scroll; onPageSelected then tracks the new page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        Button skipButton = (Button) UiUtil.findView(view, R.id.onboarding_skip_text);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the page the user skipped from before jumping, so the login page view
                // reports it: skipping from index 1 reports screen number 2.
                pageSkippedFrom = viewPager.getCurrentItem();
                viewPager.setCurrentItem(screens.size(), true);
            }
        });
        navigationFrame = (FrameLayout) UiUtil.findView(view, R.id.onboarding_navigation_frame);

        return view;
    }

    private void trackPageView(int position) {
        // Analytics numbers pages from one: with three screens, the login page at index 3 is sent
        // as 4.
        int posOneIndexed = position + 1;

        Map<String, Object> params = new HashMap<>();
        params.put("Intro sequence", posOneIndexed);

        // Regular pages send their text with line breaks turned into spaces, and update
        // pageSkippedFrom so a later swipe to login reports the last screen seen. The login page
        // instead reports pageSkippedFrom plus one.
        if (position < screens.size()) {
            String title = screens.get(position).text.replace("\n", " ");
            params.put("Title", title);
            pageSkippedFrom = position;
        } else {
            params.put("Title", "Login screen");
            params.put("From intro screen number", pageSkippedFrom + 1);
        }

        // The one-based page number is passed both as the event's variable part and in params.
        analyticsWrapper.track(
                    TrackableEventWithVarName.buildFrom(TrackableEvent.INTRO_SCREEN,
                            String.valueOf(posOneIndexed)),
                    params
            );
    }

    /**
     * The transformations in the Onboarding experience are a bit more complex than simply fading
     * and scrolling; pages shuffle in complex ways with images jumping in and out.
     * These transformations are based on the position offset, which is a real floating point
     * value which runs from 1 at one end of the view to -1 at the other end.
     * So 0 means the page fills the screen.
     * This method is fairly long and filled with subtle calculations.
     */
    private void createTransformer() {
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();

                // Pages are told apart by tag: the login page is handled as a whole page plus its
                // children, and every other page as an onboarding frame.
                if ("login_screen".equals(page.getTag())) {
                    // Only positions below 1 are handled, so the login page is left alone while it
                    // sits a full page or more to the right.
                    if (position < 1) {
                        // Cancelling the pager's horizontal slide keeps the page in place while it
                        // rises from below: at position 0.5 it sits 0.875 of its height down, and
                        // at 0 it is fully in place.
                        page.setTranslationX(pageWidth * -position);
                        float yPageTranslation = page.getHeight() * position * 1.75f;
                        page.setTranslationY(yPageTranslation);
                        // Alpha rises as position falls: at 0.5 it is about (1 - 0.746) * 1.75 =
                        // 0.44, at 0 it is 1.75, and from 0.67 up the page is invisible.
                        if (position < 0.67) {
                            page.setAlpha((1.00f - 1.4925373f * position) * 1.75f);
                        } else {
                            page.setAlpha(0);
                        }
                        ViewGroup loginPage = (ViewGroup) page;
                        int n = loginPage.getChildCount();
                        // Each child moves up by the page's vertical offset so the content does
                        // not rise with the page. Children also slide sideways at 2.5 page widths
                        // per unit of position and fade in as position falls to 0.
                        for (int i = 0; i < n; i++) {
                            View child = loginPage.getChildAt(i);
                            child.setTranslationX(pageWidth * position * 2.5f);
                            child.setTranslationY(-yPageTranslation);
                            child.setAlpha(1 - position);
                        }
                    }
                } else {
                    // Regular pages also cancel the slide, so the background stays put and only
                    // the text moves; its translation of width times position reproduces a normal
                    // slide.
                    page.setTranslationX(pageWidth * -position);
                    TextView text = (TextView) page.findViewById(R.id.onboarding_frame_section_text);
                    if (text != null) {
                        text.setTranslationX(pageWidth * position);
                    }
                    ImageView bottomImage = (ImageView) page.findViewById(R.id.onboarding_frame_bottom_image);
                    ImageView topImage = (ImageView) page.findViewById(R.id.onboarding_frame_top_image);
                    ImageView floatingImage = (ImageView) page.findViewById(R.id.onboarding_frame_floating_image);
                    // Pages missing these images skip the image effects. pageHeight is the page
                    // height plus the navigation bar plus 12 pixels.
                    if (bottomImage != null && floatingImage != null) {
                        int pageHeight = page.getHeight() + navBarHeight + 12;
                        // Only the incoming side, position 0 to 1, is animated; pages leaving to
                        // the left keep whatever translation and alpha were last set.
                        if (position >= 0) {
                            // The floating image's drawable id, tagged by the adapter, picks the
                            // effect. Without onboarding_white the bottom image slides down by a
                            // quarter of pageHeight times position, e.g. 1200 * 0.5 / 4 = 150 px.
                            if(!floatingImage.getTag().equals(R.drawable.onboarding_white)) {
                                bottomImage.setTranslationY(pageHeight * position / 4);
                            } else {
                                // With onboarding_white the floating image slides instead. The top
                                // and bottom images fade in only over the last 0.4 of the
                                // approach: at position 0.2 alpha is 1 - 2.5 * 0.2 = 0.5, and
                                // beyond 0.4 they are hidden.
                                floatingImage.setTranslationY(pageHeight * position / 4);
                                float startingFadeInPoint = 0.4f;
                                if (position <= startingFadeInPoint) {
                                    float alpha = 1 - (1 / startingFadeInPoint) * position;
                                    topImage.setAlpha(alpha);
                                    bottomImage.setAlpha(alpha);
                                } else {
                                    topImage.setAlpha(0);
                                    bottomImage.setAlpha(0);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Back and the toolbar's skip both lead here, and the skip is recorded before the market
     * selector opens.
     */
    private void skipLogin() {
        analyticsWrapper.track(TrackableEvent.LOGIN_SKIPPED);
        showCityPicker();
    }

    private void showCityPicker() {
        // Opens with request code 0 and no arguments; onActivityResult checks the selector's
        // result codes.
        startFragmentForResult(this, 0, MarketSelectorFragment.class, null);
    }

    @Override
    public void onFragmentStackUpdate(BaseFragment topFrag, BaseFragment parentFrag) {
        super.onFragmentStackUpdate(topFrag, parentFrag);

        // Whenever the fragment stack changes while the user is logged in, the market selector is
        // opened.
        if (getFeatureKeeper().isLoggedIn()) {
            showCityPicker();
        }
    }

    @Override
    protected boolean hasActivityToolbar() {
        // No activity toolbar is shown; the login page carries its own LoginToolbar.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // A selected market finishes outright; back finishes only once logged in.
        if (resultCode == MarketSelectorFragment.RESULT_MARKET_SELECTED ||
                (resultCode == MarketSelectorFragment.RESULT_BACK &&
                        getFeatureKeeper().isLoggedIn())) {
            finishFragment();
        }
    }

    private void finishFragment() {
        finish(Activity.RESULT_OK);
    }

    @Override
    public void onDataLoaded(EndPointProvider provider, Object resp) {
        super.onDataLoaded(provider, resp);
        // A loaded session response also opens the market selector; other endpoints only reach the
        // base class.
        if (provider.getEndPoint() == EndPointList.SESSION) {
            showCityPicker();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back never leaves onboarding directly: it counts as skipping login, and returning true
        // consumes the press.
        skipLogin();
        return true;
    }

    private void updateStatusBarColour(int resolvedColour) {
        // Status bar colouring needs API 21; on older versions the call is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(resolvedColour);
        }
    }

    private ArrayList<OnboardingScreenPOJO> getOnboardingScreenPOJOs() {
        // List order is page order, and the colour blend wraps from the last entry back to the
        // first. Only the third screen passes R.drawable.onboarding_white, the drawable the page
        // transformer checks the floating image's tag against.
        ArrayList<OnboardingScreenPOJO> screens = new ArrayList<>();

        screens.add(OnboardingScreenPOJO.createWith(getActivity(),
                R.color.onboarding_deep_red, R.color.YRed, R.string.onboarding_text_1,
                EMPTY_IMAGE, R.drawable.onboarding_1_top, R.drawable.onboarding_1_bottom));

        screens.add(OnboardingScreenPOJO.createWith(getActivity(),
                R.color.onboarding_deep_green, R.color.YSeawater, R.string.onboarding_text_2,
                EMPTY_IMAGE, EMPTY_IMAGE, R.drawable.onboarding_2_bottom));

        screens.add(OnboardingScreenPOJO.createWith(getActivity(),
                R.color.onboarding_deep_blue, R.color.YSea, R.string.onboarding_text_3,
                R.drawable.onboarding_white, R.drawable.onboarding_3_top, R.drawable.onboarding_3_bottom));

        return screens;
    }

    // This snippet hides the system bars.
    private void hideSystemUI() {
        // Hides both the navigation and status bars while the splash shows; without an immersive
        // flag the system can bring the bars back on user interaction.
        final int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

        getActivity().getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    // This snippet shows the system bars by clearing all the system UI flags.
    private void showSystemUI() {
        Activity activity = getActivity();
        // This runs from the delayed splash fade, so the fragment may have lost its activity or
        // window by then; either case returns with no change.
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return;
        }

        // Zero clears every system UI flag, including both set by hideSystemUI.
        window.getDecorView().setSystemUiVisibility(0);
    }

    private void fadeSplashScreen() {
        showSystemUI();

        // this alpha = 0 is rather unpleasant but seems to work
        navigationFrame.setAlpha(0);
        // Making the frame visible only after setting alpha 0 avoids a flash at full opacity.
        // setListener(null) clears any listener the view's animator still holds.
        navigationFrame.setVisibility(View.VISIBLE);
        navigationFrame.animate().alpha(1f).setDuration(SPLASH_FADE_DURATION).setListener(null);

        // When the splash fade ends, the splash is removed from layout and the first page is
        // tracked, since it is now visible.
        splash.animate().alpha(0f).setDuration(SPLASH_FADE_DURATION)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        splash.setVisibility(View.GONE);
                        trackPageView(0);
                    }
                });
    }

    void setListenersForLoginView(View view) {
        // Each login button is optional in the layout, and any that exists opens its login
        // fragment for a result with request code 0. The toolbar runs in first-time mode, where
        // only skip acts.
        TextView registerEmail = (TextView) view.findViewById(R.id.loginRegister);
        if (registerEmail != null) {
            registerEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startFragmentForResult(OnboardingFragment.this, 0,
                            LoginRegisterFragment.class, null);
                }
            });
        }
        View loginByEmail = view.findViewById(R.id.loginByEmail);
        if (loginByEmail != null) {
            loginByEmail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startFragmentForResult(OnboardingFragment.this, 0,
                            LoginByEmailFragment.class, null);
                }
            });
        }
        View loginByGoogle = view.findViewById(R.id.btn_login_google);
        if (loginByGoogle != null) {
            loginByGoogle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startFragmentForResult(OnboardingFragment.this, 0,
                            LoginWithGoogleFragment.class, null);
                }
            });
        }
        View loginByFacebook = view.findViewById(R.id.btn_login_facebook);
        if (loginByFacebook != null) {
            loginByFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentForResult(OnboardingFragment.this, 0,
                            LoginWithFacebookFragment.class, null);
                }
            });
        }
        ((LoginToolbar) view.findViewById(R.id.toolbar)).setMode(LoginFragment.Mode.FIRST_TIME,
                new LoginToolbar.OnActionClickedListener() {
            // Up and settings do nothing during onboarding.
            @Override
            public void onNavigateUpClicked() {

            }

            @Override
            public void onSkipClicked() {
                skipLogin();
            }

            @Override
            public void onSettingsClicked() {

            }
        });
    }
}
