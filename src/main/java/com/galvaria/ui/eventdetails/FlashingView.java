/*
 * Lets a view supply the animators that make it flash.
 */
package com.galvaria.ui.eventdetails;

import android.animation.Animator;

import java.util.List;

public interface FlashingView {
    List<Animator> getFlashAnimations();
}
