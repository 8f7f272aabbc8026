package com.galvaria.ui.animation;

import android.view.animation.Animation;

/**
 * Empty {@link Animation.AnimationListener}, so callers override only the callbacks they need.
 */
public abstract class AnimationListenerImpl implements Animation.AnimationListener {

    /**
     * Every callback does nothing; subclasses override only what they need.
     */
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
