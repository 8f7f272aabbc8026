/*
 * Builds animations for the event details screen. A scale and a translate together make a view
 * grow from a start rectangle into its final bounds, and a third animator flashes a view's
 * background colour. No durations are set here.
 */
package com.galvaria.ui.eventdetails;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galvaria.R;

public class EventDetailsAnimationHelper {

    static Animation createScaleAnimation(int animStartLeft, int animStartRight, int animFinalLeft, int animFinalRight) {
        // Start width over final width, so start 100–300 into final 0–400 gives 0.5, growing to
        // full size from the top-left pivot.
        float animStartScale = ((float) animStartRight - animStartLeft) / (animFinalRight - animFinalLeft);

        Animation animation = new ScaleAnimation(
                animStartScale,
                1.0F,
                animStartScale,
                1.0F);
        return animation;
    }

    static Animation createTranslateAnimation(View photoSlider, int animStartLeft, int animStartTop, int animFinalLeft, int animFinalTop) {
        // Fractions of the view's own size, as RELATIVE_TO_SELF needs, so starting 50 px to the
        // left on a 200 px wide view gives -0.25.
        float dX = ((float) animStartLeft - animFinalLeft) / photoSlider.getWidth();
        float dY = ((float) animStartTop - animFinalTop) / photoSlider.getHeight();

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                dX,
                Animation.RELATIVE_TO_SELF,
                0.0f,
                Animation.RELATIVE_TO_SELF,
                dY,
                Animation.RELATIVE_TO_SELF,
                0.0f);
        return animation;
    }

    public static Animator getFlashAnimation(@NonNull View view) {
        int baseColour = ContextCompat.getColor(view.getContext(), R.color.white);
        int flashColour = ContextCompat.getColor(view.getContext(), R.color.YSeawater);
        ValueAnimator animation = ObjectAnimator.ofInt(view, "backgroundColor", baseColour, flashColour);
        // ArgbEvaluator blends each colour channel, and one reversed repeat fades the background
        // back to white.
        animation.setEvaluator(new ArgbEvaluator());
        animation.setRepeatCount(1);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        return animation;
    }
}
