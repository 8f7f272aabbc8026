package com.galvaria.ui.animation;

import android.view.animation.Interpolator;

/**
 * Plays an animation backwards by mirroring the wrapped interpolator's timeline.
 */
public class ReverseInterpolator implements Interpolator {

    private final Interpolator wrapped;

    public ReverseInterpolator(Interpolator wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public float getInterpolation(float input) {
        // Input 0.25 reads the wrapped curve at 0.75, so the output starts where the wrapped one
        // ends.
        return wrapped.getInterpolation(1.0f - input);
    }
}
