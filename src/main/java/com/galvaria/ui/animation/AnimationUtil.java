/*
 * Starts short view animations for sliding panels and bouncing views. Each method starts its
 * animation on the view at once and returns it, and the sliding-panel method also fades in a
 * background that closes its fragment when tapped.
 */
package com.galvaria.ui.animation;

import android.app.Activity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.galvaria.ui.fragment.BaseFragment;

public class AnimationUtil {
    /**
     * Moves the view up from one of its own heights below its place, over 300 ms, easing in and
     * out.
     */
    public static Animation slideUp(View view) {
        Animation animTranslateImg =
                new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f
                );
        animTranslateImg.setDuration(300L);
        animTranslateImg.setInterpolator(new AccelerateDecelerateInterpolator());
        view.startAnimation(animTranslateImg);
        return animTranslateImg;
    }

    public static void slideUpAndFadeOut(final BaseFragment frag, View mainView, int backgroundViewId, int slidingPanelId) {
        // The background alpha copies the panel's duration and interpolator, so both animations
        // run in step.
        Animation animTranslateImg = slideUp(mainView.findViewById(slidingPanelId));

        final AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(animTranslateImg.getDuration());
        alpha.setInterpolator(animTranslateImg.getInterpolator());
        // fillAfter keeps the background at full opacity after the fade-in from 0 to 1 ends.
        alpha.setFillAfter(true);
        View backgroundView = mainView.findViewById(backgroundViewId);
        backgroundView.startAnimation(alpha);
        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background area closes the fragment with RESULT_CANCELED.
                frag.finish(Activity.RESULT_CANCELED);
            }
        });
    }

    /**
     * Moves the view down by the full height of its parent. One repeat in REVERSE mode brings it
     * back, so the whole animation takes 600 ms.
     */
    public static Animation slideDownThenUp(View view) {
        Animation mAnimation =
                new TranslateAnimation(
                        TranslateAnimation.ABSOLUTE, 0f,
                        TranslateAnimation.ABSOLUTE, 0f,
                        TranslateAnimation.RELATIVE_TO_PARENT, 0,
                        TranslateAnimation.RELATIVE_TO_PARENT, 1
                );
        mAnimation.setDuration(300);
        mAnimation.setRepeatCount(1);
        mAnimation.setRepeatMode(Animation.REVERSE);
        mAnimation.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(mAnimation);
        return mAnimation;
    }
}
