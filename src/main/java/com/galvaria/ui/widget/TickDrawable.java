/*
 * Draws an animated tick or cross as two thick 45-degree strokes, and can be set as a TextView
 * compound drawable. The owning view runs the inner TickAnimation only as a clock: on each frame
 * it stores the interpolated time and invalidates the view, and draw reads that value as progress.
 * showAnimation and setTicked choose the AnimationStyle. When the target flips mid-animation, the
 * clock is rewound so the morph runs back from the current shape. A null style hides the drawing.
 */
package com.galvaria.ui.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

public class TickDrawable extends Drawable {

    /**
     * TICK and CROSS grow each stroke from nothing, while the two transition styles slide one
     * shape's endpoints onto the other's.
     */
    private enum AnimationStyle {
        TICK,
        CROSS,
        TICK_TO_CROSS,
        CROSS_TO_TICK
    }

    private View parentView;
    private TickAnimation tickAnimation;
    private Paint paint;
    private ArgbEvaluator argbEvaluator;

    /**
     * Starts as TICK, so a full tick is drawn before any animation runs, because the clock starts
     * at progress 1. Null means hidden.
     */
    private AnimationStyle animStyle = AnimationStyle.TICK;
    private int crossColor;
    private int tickColor;
    private float lineSideThickness;

    public TickDrawable(View parent, int lineThickness, int crossColor, int tickColor) {
        this.parentView = parent;

        this.crossColor = crossColor;
        this.tickColor = tickColor;
        // lineThickness divided by the square root of two, so a 3 px line gives about 2.12 px.
        // draw uses it to reserve height and to shift where the strokes meet.
        this.lineSideThickness = (float) (lineThickness / Math.sqrt(2));

        this.tickAnimation = new TickAnimation();
        this.paint = new Paint();
        this.paint.setStyle(Paint.Style.FILL);
        // drawLine takes its width from the stroke width and ignores the FILL style, so lines
        // still come out lineThickness wide.
        this.paint.setStrokeWidth(lineThickness);
        this.argbEvaluator = new ArgbEvaluator();
    }

    @Override
    public void draw(Canvas canvas) {
        if (animStyle != null) {
            Rect bounds = getBounds();
            float w = bounds.width() - bounds.left;
            float h = bounds.height() - bounds.top - lineSideThickness;
            // With bounds 0,0,20,20 and a 3 px line, w = 20 and h = 20 - 2.12 = 17.88, so
            // lineSideLen = min(6.67, 8.94) = 6.67. Each shape fits a square of side 2 *
            // lineSideLen.
            float lineSideLen = Math.min(w / 3f, h / 2f);

            // (vX, vY) is the tick's lower vertex. In the example above, vX = (20 - 6.67 + 2.12) /
            // 2 = 7.73 and vY = 6.67 + 10 = 16.67, where the last term uses integer division.
            float vX = (bounds.width() - lineSideLen + lineSideThickness + bounds.left) / 2f;
            float vY = lineSideLen + ((bounds.height() + bounds.top) / 2);

            float progress = tickAnimation.getIterpolatedTime();
            // Splits the run into halves: progress1 goes from 0 to 1 over the first half and
            // progress2 over the second, so the strokes draw one after the other. For example,
            // progress 0.75 gives 1 and 0.5.
            float progress1 = Math.min(progress, 0.5f) * 2f;
            float progress2 = Math.max(progress - 0.5f, 0) * 2f;

            switch(animStyle) {
                case CROSS:
                    // Cross:
                    //   \
                    //    \
                    // /
                    //  /
                    paint.setColor(crossColor);
                    // The first stroke grows down-right from the top-left corner (vX - L, vY - 2L)
                    // during the first half. The second grows up-right from the bottom-left corner
                    // during the second half, ending as an X in a 2L square.
                    float p1x = vX - lineSideLen;
                    float p1y = vY - (lineSideLen * 2f);
                    float p2x = p1x + (2 * lineSideLen * progress1);
                    float p2y = p1y + (2 * lineSideLen * progress1);
                    float p3x = p1x;
                    float p3y = vY;
                    float p4x = p3x + (2 * lineSideLen * progress2);
                    float p4y = vY - (2 * lineSideLen * progress2);
                    canvas.drawLine(p1x, p1y, p2x, p2y, paint);
                    canvas.drawLine(p3x, p3y, p4x, p4y, paint);
                    return;

                case TICK_TO_CROSS:
                    // Falls through to the cross-to-tick geometry with time reversed, so progress
                    // 0 shows the tick and 1 shows the cross, and the colours are reversed the
                    // same way.
                    progress = (1f - progress);
                    // No break

                case CROSS_TO_TICK:
                    // Skipped when both colours match, leaving the paint with whatever colour it
                    // last had.
                    if (crossColor != tickColor) {
                        // Color transition
                        int newColor = (int)argbEvaluator.evaluate(progress, crossColor, tickColor);
                        paint.setColor(newColor);
                    }

                    // Two state: Cross to tick, or tick to cross
                    //   \           >
                    //    >             >
                    // /           >
                    //  \           >
                    p1x = vX - lineSideLen;
                    // At progress 0 these points match the finished cross and at 1 the finished
                    // tick, so every point slides linearly between the two shapes. For example,
                    // p2x moves from vX + L to vX.
                    p1y = vY - (lineSideLen * (2f - progress));
                    p2x = vX + (lineSideLen * (1f - progress));
                    p2y = vY;
                    p3x = (p1x + (progress * (lineSideLen - lineSideThickness)));
                    p3y = vY;
                    p4x = p3x + (2f * lineSideLen);
                    p4y = vY - (2f * lineSideLen);
                    canvas.drawLine(p1x, p1y, p2x, p2y, paint);
                    canvas.drawLine(p3x, p3y, p4x, p4y, paint);
                    return;

                default:
                    // Tick:
                    // >
                    //   >
                    // /
                    //  /
                    paint.setColor(tickColor);
                    // The short stroke grows from (vX - L, vY - L) to the vertex (vX, vY) in the
                    // first half. The long stroke then rises 2L in the second half, starting
                    // lineSideThickness left of the vertex.
                    p1x = vX - lineSideLen;
                    p1y = vY - lineSideLen;
                    p2x = p1x + (lineSideLen * progress1);
                    p2y = p1y + (lineSideLen * progress1);
                    p3x = vX - lineSideThickness;
                    p3y = vY;
                    p4x = (2f * lineSideLen * progress2) + vX - lineSideThickness;
                    p4y = vY - (2f * lineSideLen * progress2);
                    canvas.drawLine(p1x, p1y, p2x, p2y, paint);
                    canvas.drawLine(p3x, p3y, p4x, p4y, paint);
                    return;
            }
        }
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    public boolean isAnimationVisible() {
        return animStyle != null;
    }

    public boolean isTicked() {
        // True when TICK is the current or target shape, and false while hidden.
        return getAnimationTarget(animStyle) == AnimationStyle.TICK;
    }

    public void setTicked(boolean isTick) {
        // Switches shape without starting an animation, so the drawing uses the clock's last
        // stored progress.
        animStyle = isTick ? AnimationStyle.TICK : AnimationStyle.CROSS;
        invalidateSelf();
    }

    public void hideAnimation() {
        parentView.setAnimation(null);
        // With a null style, draw paints nothing until setTicked or showAnimation sets a style
        // again.
        animStyle = null;
        invalidateSelf();
    }

    public void showAnimation(boolean isTick, boolean restart) {
        AnimationStyle currentAnimTarget = getAnimationTarget(animStyle);
        AnimationStyle newAnimTarget = (isTick ? AnimationStyle.TICK : AnimationStyle.CROSS);

        // Acts only when the target changes or a restart is asked for; showAnimation(true, false)
        // while already ticked returns here. A flip between tick and cross picks a morphing style.
        // From hidden, or on a restart to the same shape, the plain style draws the strokes from
        // empty.
        if (restart || currentAnimTarget != newAnimTarget) {
            if (currentAnimTarget == AnimationStyle.CROSS && newAnimTarget == AnimationStyle.TICK) {
                animStyle = AnimationStyle.CROSS_TO_TICK;
            } else if (currentAnimTarget == AnimationStyle.TICK && newAnimTarget == AnimationStyle.CROSS) {
                animStyle = AnimationStyle.TICK_TO_CROSS;
            } else {
                animStyle = newAnimTarget;
            }
        } else {
            return;
        }

        if (animStyle == null) {
            parentView.setAnimation(null);
        } else if (tickAnimation.hasStarted() && !tickAnimation.hasEnded()) {
            // Bring the animation to the same state as the previous one, so that it will morph in to the new state
            long now = AnimationUtils.currentAnimationTimeMillis();
            // Each morph style is the other one run backwards. So the clock restarts with (1 -
            // progress) of the duration already elapsed, letting the reverse morph begin from the
            // shape on screen. For example, 300 ms at progress 0.8 sets the start 60 ms in the
            // past.
            float timeFactor = 1f - tickAnimation.getIterpolatedTime();
            tickAnimation.setStartTime((long) (now - (tickAnimation.getDuration() * timeFactor)));
        } else {
            // Otherwise the view runs the clock from the start and calls applyTransformation on
            // every frame.
            parentView.startAnimation(tickAnimation);
        }
    }

    public Animation getAnimation() {
        return tickAnimation;
    }

    /**
     * Serves only as a frame clock: the base applyTransformation leaves the Transformation
     * untouched, so the host view itself is not moved.
     */
    private class TickAnimation extends Animation {

        /**
         * Starts at 1 so draw shows complete shapes before any animation has run.
         */
        private float interpolatedTime = 1f;

        public TickAnimation() {
            setDuration(300);
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            this.interpolatedTime = interpolatedTime;

            if (parentView != null) {
                // Invalidating the host view is what redraws this drawable on each frame.
                parentView.invalidate();
            }
        }

        public float getIterpolatedTime() {
            return interpolatedTime;
        }
    }

    private AnimationStyle getAnimationTarget(AnimationStyle animStyle) {
        if (animStyle == null) {
            return null;
        } else {
            // Maps a style to the shape it ends as: TICK and CROSS_TO_TICK end ticked, and the
            // other two end crossed.
            return ((animStyle == AnimationStyle.TICK || animStyle == AnimationStyle.CROSS_TO_TICK) ? AnimationStyle.TICK : AnimationStyle.CROSS);
        }
    }

    /**
     * Apply a new {@link TickDrawable} to a {@link TextView} using {@link TextView#setCompoundDrawables(Drawable, Drawable, Drawable, Drawable)}
     * @param context
     * @param view
     * @param isTicked set to true to start the tick animation immediately
     */
    public static void newTickDrawable(Context context, TextView view, boolean isTicked) {
        Resources res = context.getResources();
        TickDrawable tickDrawable = new TickDrawable(view, UiUtil.dipToPixels(res, 3), res.getColor(R.color.YRed), res.getColor(R.color.YSeawater));
        tickDrawable.getAnimation().setDuration(300);
        // setCompoundDrawables draws the drawable at its existing bounds, so the 20 dp square must
        // be set first.
        tickDrawable.setBounds(0, 0, UiUtil.dipToPixels(res, 20), UiUtil.dipToPixels(res, 20));
        view.setCompoundDrawables(null, null, tickDrawable, null);

        // When false, no animation starts and the drawable keeps its initial TICK style at full
        // progress.
        if (isTicked) {
            tickDrawable.showAnimation(true, true);
        }
    }
}
