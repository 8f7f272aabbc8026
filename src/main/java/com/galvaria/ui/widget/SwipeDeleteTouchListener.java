/*
 * Turns touches on the content view into a sideways swipe. On down it records the start and begins
 * velocity tracking, but only when the callbacks allow dismissal. On move it starts a swipe once
 * horizontal travel passes touch slop and is more than twice the vertical travel, then follows the
 * finger with translationX. On up it either animates the content off to that side and reports
 * delete, or calls cancel to slide it back. complete collapses the content's parent row; init and
 * cancelAnimators reset everything when the holder is rebound.
 */
package com.galvaria.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets the user swipe a card's content sideways to reveal the delete/undo panel behind it.
 * A swipe past half the width, or a fling, moves the content off screen and reports the delete;
 * {@link #cancel()} brings it back (undo) and {@link #complete()} collapses the row (confirmed).
 * The listener lives on a recycled holder and is bound to the current item with {@link #init}.
 */
public class SwipeDeleteTouchListener implements View.OnTouchListener {

    public interface DismissCallbacks {
        boolean canDismiss();

        void onDeleteChanged(View content, boolean delete);

        void onStartingDeleteSwipe();
    }

    /**
     * content is the sliding view; its parent is the row that complete collapses and init shows
     * again.
     */
    private final View content;
    private final View deleteUndo;
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;
    private DismissCallbacks callbacks;
    private float downX;
    private float downY;
    private boolean swiping;
    private VelocityTracker velocityTracker;
    private ValueAnimator collapseAnimator;

    public SwipeDeleteTouchListener(View content, View deleteUndo) {
        this.content = content;
        this.deleteUndo = deleteUndo;
        ViewConfiguration vc = ViewConfiguration.get(content.getContext());
        slop = vc.getScaledTouchSlop();
        // Sixteen times the system minimum, so only quick flings dismiss without passing half the
        // width; for example, a system minimum of 50 px/s gives 800 px/s.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        // The platform's short animation duration, used for the slide-out, the slide-back and the
        // collapse.
        animationTime = content.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }

    /**
     * Binds the listener to a new item and puts the content back in place.
     */
    public void init(DismissCallbacks callbacks) {
        this.callbacks = callbacks;
        // Cleared before the reset, so a running slide does not move the content again after it is
        // zeroed. A cancelled collapse still runs its end listener, hiding the row and restoring
        // its height, which is why the row is made visible afterwards.
        cancelAnimators();
        content.setTranslationX(0);
        deleteUndo.setVisibility(View.INVISIBLE);
        ((View) content.getParent()).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning here leaves velocityTracker null, so move and up for this gesture are
                // ignored.
                if (callbacks == null || !callbacks.canDismiss()) {
                    return false;
                }
                downX = event.getRawX();
                downY = event.getRawY();
                // Obtained per gesture and recycled on up or cancel.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
                // Not consumed, so a plain tap still reaches the content's click listener.
                return false;

            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) {
                    return false;
                }
                velocityTracker.addMovement(event);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                // For example, with a slop of 8, deltaX 20 and deltaY 9 starts a swipe (9 < 10),
                // but deltaY 11 does not.
                if (!swiping && Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    // Stops the parent list from taking over the gesture as a vertical scroll.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    callbacks.onStartingDeleteSwipe();
                    deleteUndo.setVisibility(View.VISIBLE);
                    // Cancels the press on the content so the swipe does not end in a click.
                    MotionEvent cancelEvent = MotionEvent.obtain(event);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    // Raw screen coordinates are used because the content itself moves under the
                    // finger.
                    content.setTranslationX(deltaX);
                    return true;
                }
                return false;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (velocityTracker == null) {
                    return false;
                }
                boolean wasSwiping = swiping;
                if (swiping) {
                    float delta = event.getRawX() - downX;
                    velocityTracker.addMovement(event);
                    // Units of 1000 give pixels per second, capped at the system maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocityX = velocityTracker.getXVelocity();
                    // Only ACTION_UP can dismiss; a cancelled gesture always slides back. For
                    // example, with a width of 600, a delta of -350 dismisses left, and a delta of
                    // 100 with +900 px/s against a minimum of 800 dismisses right. A fling
                    // opposite to the drag direction slides back.
                    boolean dismiss = event.getActionMasked() == MotionEvent.ACTION_UP
                            && (Math.abs(delta) > content.getWidth() / 2
                            || (Math.abs(velocityX) >= minFlingVelocity && (velocityX < 0) == (delta < 0)));
                    if (dismiss) {
                        // The content moves a full width in the swipe direction, fully off its
                        // row.
                        swipeOut(delta < 0 ? -content.getWidth() : content.getWidth());
                    } else {
                        cancel();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                swiping = false;
                // True only for a swipe, so the up event of a plain tap passes on to the click
                // handling.
                return wasSwiping;
        }
        return false;
    }

    private void swipeOut(int targetX) {
        content.animate().translationX(targetX).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is cleared because the view's animator keeps it for later
                // animations.
                content.animate().setListener(null);
                // Delete is reported only once the content is fully off.
                callbacks.onDeleteChanged(content, true);
            }
        });
    }

    /**
     * Undo: slides the content back over the delete panel.
     */
    public void cancel() {
        content.animate().translationX(0).setDuration(animationTime).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                content.animate().setListener(null);
                deleteUndo.setVisibility(View.INVISIBLE);
            }
        });
        // Reported at once, before the slide-back ends. callbacks must have been set by init
        // before cancel is called.
        callbacks.onDeleteChanged(content, false);
    }

    /**
     * Confirmed delete: collapses the row holding content and panel, then hides it.
     */
    public void complete() {
        final View row = (View) content.getParent();
        final ViewGroup.LayoutParams lp = row.getLayoutParams();
        // Kept so the recycled row gets its original layout height back, which may be a match or
        // wrap constant rather than pixels.
        final int originalHeight = lp.height;
        // Animates from the current pixel height down to 0, writing each value into the layout
        // params.
        collapseAnimator = ValueAnimator.ofInt(row.getHeight(), 0).setDuration(animationTime);
        collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                lp.height = (Integer) animation.getAnimatedValue();
                row.setLayoutParams(lp);
            }
        });
        collapseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE keeps the row hidden even after its height is restored on the next line.
                row.setVisibility(View.GONE);
                lp.height = originalHeight;
                row.setLayoutParams(lp);
            }
        });
        collapseAnimator.start();
    }

    public void cancelAnimators() {
        // The listener is removed before cancelling, so stopping a slide does not fire its end
        // listener and report a delete change.
        content.animate().setListener(null).cancel();
        if (collapseAnimator != null) {
            collapseAnimator.cancel();
            collapseAnimator = null;
        }
    }
}
