/*
 * Immutable values for one onboarding screen: two colours, a text and three drawable ids. Callers
 * build it through createWith, which turns the colour and string resources into values once, using
 * the given Context. The drawable ids are kept as ids for the caller to load later.
 */
package com.galvaria.ui.onboarding;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

class OnboardingScreenPOJO {

    final int topColour;

    final int bottomColour;

    final String text;

    final int floatingImageResId;

    final int topImageResId;

    final int bottomImageResId;

    private OnboardingScreenPOJO(@ColorInt int topColour, @ColorInt int bottomColour, String text, @DrawableRes int floatingImageResId, @DrawableRes int topImageResId, @DrawableRes int bottomImageResId) {
        this.topColour = topColour;
        this.bottomColour = bottomColour;
        this.text = text;
        this.floatingImageResId = floatingImageResId;
        this.bottomImageResId = bottomImageResId;
        this.topImageResId = topImageResId;
    }

    /**
     * The two colour resources become packed colour ints and the string resource becomes its text,
     * so the object needs no Context afterwards. The three image ids are passed through without
     * being checked.
     */
    static OnboardingScreenPOJO createWith(Context context, @ColorRes int topColorResId, @ColorRes int bottomColourResId, @StringRes int textResId, @DrawableRes int floatingImageResourceId, @DrawableRes int topImageResId, int bottomImageResId) {
        int topColour = context.getResources().getColor(topColorResId);
        int bottomColour = context.getResources().getColor(bottomColourResId);
        return new OnboardingScreenPOJO(topColour, bottomColour, context.getString(textResId), floatingImageResourceId, topImageResId, bottomImageResId);
    }

}
