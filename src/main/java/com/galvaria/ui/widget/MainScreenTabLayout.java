/*
 * A tab bar tied to a ViewPager that fades tab icons and cross-fades both its own background and
 * the window's status bar colour as pages scroll. setupWithViewPagerAndWindow creates the tabs,
 * sets adapter icons at a dimmed alpha, and registers a page listener. That listener tracks the
 * tab the gesture started from and the tab it heads to. On each scroll frame, it sets the alpha of
 * the two tabs involved and blends the adapter's colours for both by the same offset. In the
 * layout editor, placeholder tabs are added for preview.
 */
package com.galvaria.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Window;

import com.galvaria.R;
import com.galvaria.ui.MainScreenPagerAdapter;
import com.galvaria.ui.UiUtil;

import timber.log.Timber;

public class MainScreenTabLayout extends TabLayout {

    /**
     * Resting alpha for unselected icons; a fully selected tab reaches 1.
     */
    public static final float UNSELECTED_ALPHA = 0.5f;

    public MainScreenTabLayout(Context context) {
        super(context);
        // Only the layout editor preview gets placeholder tabs.
        if (isInEditMode()) {
            initEditMode();
        }
    }

    public MainScreenTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            initEditMode();
        }
    }

    public MainScreenTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (isInEditMode()) {
            initEditMode();
        }
    }

    public void setupWithViewPagerAndWindow(@NonNull final ViewPager viewPager, @NonNull final Window window) {
        // The superclass creates the tabs from the pager adapter; icons can only be set after
        // that.
        super.setupWithViewPager(viewPager);

        if (viewPager.getAdapter() instanceof MainScreenPagerAdapter) {
            populateTabIcons((MainScreenPagerAdapter) viewPager.getAdapter());
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Origin starts at the page that is current when the listener is registered; -1 marks
            // no destination or last position yet.
            private int mOriginTabPosition = viewPager.getCurrentItem();
            private int mDestinationTabPosition = -1;
            private int mLastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Timber.v("onPageScrolled(position: %d, positionOffSet: %f, positionOffsetPixels: %d)",
                        position, positionOffset, positionOffsetPixels);

                final int unselectedTabPos;

                // Whenever the scroll position differs from mLastPosition, the previous origin tab
                // is first dimmed back to UNSELECTED_ALPHA.
                if (mLastPosition != position) {
                    applyAlphaToTabAt(mOriginTabPosition, UNSELECTED_ALPHA);
                }

                final float newScrollPosition = position + positionOffset;

                // Direction comes from comparing against the origin; for example, with origin 2,
                // position 2 and offset 0.3 give 2.3, so the destination is 3, while position 1
                // and offset 0.7 give 1.7, so origin stays 2 and the destination is 1.
                if (newScrollPosition >= mOriginTabPosition) {
                    mOriginTabPosition = position;
                    mDestinationTabPosition = mOriginTabPosition + 1;
                    unselectedTabPos = mDestinationTabPosition;
                } else {
                    mDestinationTabPosition = position;
                    mOriginTabPosition = position + 1;
                    unselectedTabPos = mOriginTabPosition;
                }

                Timber.v("Alpha to %d: %f", position, 1 - UNSELECTED_ALPHA * positionOffset);
                // The two alphas cross-fade; for example, at offset 0.3 the tab at position gets
                // 0.85 and the other tab gets 0.65, and at offset 0 they get 1 and 0.5.
                applyAlphaToTabAt(position, 1 - UNSELECTED_ALPHA * positionOffset);

                Timber.v("Alpha to %d: %f", unselectedTabPos, UNSELECTED_ALPHA * (1 + positionOffset));

                applyAlphaToTabAt(unselectedTabPos, UNSELECTED_ALPHA * (1 + positionOffset));

                final MainScreenPagerAdapter adapter = (MainScreenPagerAdapter) viewPager.getAdapter();
                // Colours blend from the page at position (offset 0) toward the neighbouring tab
                // (offset 1).
                applyColorToTabBar(positionOffset,
                        adapter.getColorOfTabAt(position),
                        adapter.getColorOfTabAt(unselectedTabPos));

                applyColorToStatusBar(window, positionOffset,
                        adapter.getColorOfStatusBarAt(position),
                        adapter.getColorOfStatusBarAt(unselectedTabPos));

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0, 1 and 2 are ViewPager's idle, dragging and settling states.
                Timber.v("onPageScrollStateChanged(state: %s)", state == 1 ? "Dragging" : state == 0 ? "idle" : state == 2 ? "settling" : null);
                if (state == 0) {
                    // Once scrolling settles, the destination becomes the origin for the next
                    // gesture.
                    mOriginTabPosition = mDestinationTabPosition;
                }
            }
        });
    }

    /**
     * Set the background color of the tab bar, interpolating between two colors based on the scroll position within the
     * view pager.
     *
     * @param offset        The scroll position, relative to the main color (value: 0 = main color, 1 = other color)
     * @param mainColorRes  Color resource id of the main color
     * @param otherColorRes Color resource id of other color, will be applied when {@code offset} is 1
     */
    private void applyColorToTabBar(float offset, @ColorRes int mainColorRes, @ColorRes int otherColorRes) {
        final int mainColor = ContextCompat.getColor(getContext(), mainColorRes);
        final int otherColor = ContextCompat.getColor(getContext(), otherColorRes);

        // ArgbEvaluator interpolates each channel separately, so offset 0.5 gives the channelwise
        // midpoint of the two colours.
        final int backGroundColor = (int) new ArgbEvaluator().evaluate(offset, mainColor, otherColor);

        setBackgroundColor(backGroundColor);
    }

    /**
     * Set the color of the status bar when using the pager, interpolating between the
     *  main color and the other color
     *
     * @param window    The window to set status bar color on
     * @param offset    The scroll position, relative to the main color (value: 0 = main color, 1 = other color)
     * @param mainColorRes The color resource to use when {@code offset} is 0
     * @param otherColorRes The color resource to use when {@code offset} is 1
     */
    private void applyColorToStatusBar(Window window, float offset, @ColorRes int mainColorRes,
                                       @ColorRes int otherColorRes) {
        // Window.setStatusBarColor only exists from Lollipop on, so earlier versions keep their
        // status bar unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        final int mainColor = ContextCompat.getColor(getContext(), mainColorRes);
        final int otherColor = ContextCompat.getColor(getContext(), otherColorRes);

        final int statusBarColor = (int) new ArgbEvaluator().evaluate(offset, mainColor, otherColor);

        window.setStatusBarColor(statusBarColor);
    }

    private void populateTabIcons(MainScreenPagerAdapter adapter) {
        for (int tabPos = 0; tabPos < getTabCount(); tabPos++) {
            final Tab tab = getTabAt(tabPos);
            final int pageIconDrawableRes = adapter.getPageIconDrawableRes(tabPos);
            // Tabs whose adapter icon id is not positive are left without an icon.
            if (tab != null && pageIconDrawableRes > 0) {
                tab.setIcon(pageIconDrawableRes);

                final Drawable icon = tab.getIcon();

                if (null != icon) {
                    // Every icon starts dimmed; the scroll callbacks later raise the tabs
                    // involved.
                    icon.setAlpha(UiUtil.toAlpha255(UNSELECTED_ALPHA));
                }
            }
        }
    }

    private void initEditMode() {
        addTab(newTab().setIcon(R.drawable.ic_logo));
        addTab(newTab().setIcon(R.drawable.ic_favorite));
        addTab(newTab().setIcon(R.drawable.ic_tickets));
        addTab(newTab().setIcon(R.drawable.ic_invite));
        addTab(newTab().setIcon(R.drawable.ic_profile));
    }

    private void applyAlphaToTabAt(int position, @FloatRange(from = 0, to = 1) double alpha0To1) {
        // Out-of-range positions are ignored, such as last + 1 when scrolling at the final page.
        if (position >= 0 && position < getTabCount()) {
            final Tab tab = getTabAt(position);

            if (tab != null) {
                final Drawable icon = tab.getIcon();
                if (null != icon) {
                    icon.setAlpha(UiUtil.toAlpha255(alpha0To1));
                }
            }
        }

    }

}
