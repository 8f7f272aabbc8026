/*
 * Supplies visuals for a floating action menu of sort options. One part is an icon-toggle
 * animation for the menu button. The others are lookups that map a sort id to its icon, header
 * icon and colour resources. The lookups share four known ids, and a null, empty or unknown id
 * falls back to generic resources. Every member is static, and the class holds no state.
 */
package com.galvaria.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.view.animation.OvershootInterpolator;

import com.github.clans.fab.FloatingActionMenu;
import com.galvaria.R;

public class FABHelper {
    private static final String BEST_MATCH = "best_match";
    private static final String PRICE = "price";
    private static final String DISTANCE = "distance";
    private static final String POPULARITY = "popularity";

    private static final int DEFAULT_DRAWABLE = R.drawable.ic_generic;
    private static final int DEFAULT_DRAWABLE_SELECTED = R.drawable.ic_generic_selected;
    private static final int DEFAULT_HEADER_DRAWABLE = R.drawable.ic_generic_timeline;

    /**
     * Builds a two-stage toggle: the icon shrinks to 20% on both axes in 50 ms, then grows back to
     * full size over 150 ms, about 200 ms in all. The overshoot interpolator applies to the whole
     * set, so the grow-back briefly passes full size before settling.
     */
    public static void createCustomAnimation(final FloatingActionMenu fabMenu) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator scaleOutX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);

        ObjectAnimator scaleInX = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY = ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);

        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Swapping the image as the scale-in starts makes the change happen while the icon
                // is at its smallest. It shows the sort icon if the menu reports open at that
                // moment, otherwise the close icon.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened()
                        ? R.drawable.ic_fab_sort_by
                        : R.drawable.ic_fab_close);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) holds both scale-in animators until the shrink has finished.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    /**
     * Returns the selected or plain icon for a known id. An unknown non-empty id gives the generic
     * selected or plain icon. A null or empty id always gives the plain generic icon, whatever
     * isSelected is.
     */
    public static int getDrawableResFromId(final String id,
                                           final boolean isSelected) {
        int idRes = DEFAULT_DRAWABLE;

        if (!TextUtils.isEmpty(id)) {
            switch (id) {
                case BEST_MATCH:
                    idRes = isSelected ? R.drawable.ic_best_match_selected : R.drawable.ic_best_match;
                    break;
                case PRICE:
                    idRes = isSelected ? R.drawable.ic_price_selected : R.drawable.ic_price;
                    break;
                case DISTANCE:
                    idRes = isSelected ? R.drawable.ic_distance_selected : R.drawable.ic_distance;
                    break;
                case POPULARITY:
                    idRes = isSelected ? R.drawable.ic_popularity_selected : R.drawable.ic_popularity;
                    break;
                default:
                    // idRes still holds DEFAULT_DRAWABLE here, so the unselected case just keeps
                    // it.
                    idRes = isSelected ? DEFAULT_DRAWABLE_SELECTED : idRes;
                    break;
            }
        }

        return idRes;
    }

    /**
     * Maps a known id to its timeline header icon; a null, empty or unknown id keeps the generic
     * timeline icon.
     */
    public static int getHeaderDrawableResFromId(final String id) {
        int idRes = DEFAULT_HEADER_DRAWABLE;

        if (!TextUtils.isEmpty(id)) {
            switch (id) {
                case BEST_MATCH:
                    idRes = R.drawable.ic_best_match_timeline;
                    break;
                case PRICE:
                    idRes = R.drawable.ic_price_timeline;
                    break;
                case DISTANCE:
                    idRes = R.drawable.ic_distance_timeline;
                    break;
                case POPULARITY:
                    idRes = R.drawable.ic_popularity_timeline;
                    break;
                default:
                    break;
            }

        }
        return idRes;
    }

    /**
     * Maps a known id to its colour; a null, empty or unknown id keeps YNightSky.
     */
    public static int getColourResFromId(final String id) {
        int idRes = R.color.YNightSky;

        if (!TextUtils.isEmpty(id)) {
            switch (id) {
                case BEST_MATCH:
                    idRes = R.color.YSand;
                    break;
                case PRICE:
                    idRes = R.color.YSeawater;
                    break;
                case DISTANCE:
                    idRes = R.color.YLavender;
                    break;
                case POPULARITY:
                    idRes = R.color.YSoap;
                    break;
                default:
                    break;
            }
        }

        return idRes;
    }
}
