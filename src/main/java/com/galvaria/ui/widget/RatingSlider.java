/*
 * Horizontal slider for a whole rating from 0 to 4. It is drawn as a background bar, a sleeve
 * stretching in from the left edge, and a marker bitmap whose left edge sits at positionX.
 * onLayout derives the pixel size of one rating step, and toX and toRating convert between ratings
 * and positions. Touch events drag the marker and update the rating as it moves. On release, a
 * detected fling may nudge the rating, and the marker then animates to that rating's exact
 * position.
 */
package com.galvaria.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.galvaria.R;
import com.galvaria.ui.UiUtil;

@SuppressWarnings("deprecation")
public class RatingSlider extends ViewGroup implements GestureDetector.OnGestureListener {

    /**
     * Whole rating the marker snaps to on release; it is set to -1 only briefly inside setRating.
     */
    private int currentRating;
    /**
     * Unrounded rating at the last drag position, used to round up or down after a fling.
     */
    private float currentRatingAccurate;
    private Drawable background;
    private Paint markerPaint;
    private Drawable sleeve;
    private Bitmap markerGood;
    private Bitmap markerBad;
    private int positionX;
    /**
     * X of the previous drag event, or -1 when no drag is in progress.
     */
    private float lastDragX = -1;
    private float startDragX;
    private int mTouchSlop;
    private int singleRatingSize;
    private RatingUpdatedListener listener;

    private GestureDetector gestureDetector;
    private boolean isFlingToLeft;
    /**
     * Set by onFling and consumed by the next event that is not a drag start or move;
     * isFlingToLeft then chooses between floor and ceil.
     */
    private boolean nextLiftHasFling;

    public RatingSlider(Context context) {
        super(context);
        init();
    }

    public RatingSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatingSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);

        background = getResources().getDrawable(R.drawable.rating_slider_bg);

        markerPaint = new Paint();

        gestureDetector = new GestureDetector(getContext(), this);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        sleeve = getResources().getDrawable(R.drawable.rating_slider_sleeve_left);

        markerGood = BitmapFactory.decodeResource(getResources(), R.drawable.rating_slider_hand_left_good);
        markerBad = BitmapFactory.decodeResource(getResources(), R.drawable.rating_slider_hand_left_bad);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width from the parent's spec but fixes the height at 62 dp.
        setMeasuredDimension(getMeasuredWidth(), UiUtil.dipToPixels(getResources(), 62));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (changed) {
            // Track width minus the marker, minus the sleeve plus 8 dp on the left, and minus 8 dp
            // more, split into four steps for ratings 0 to 4. For example, width 720, marker 100,
            // sleeve 40 and 8 dp = 16 px give 548 / 4 = 137 per step.
            int availableWidth = getWidth() - markerGood.getWidth() - (sleeve.getIntrinsicWidth() + UiUtil.dipToPixels(getResources(), 8)) - UiUtil.dipToPixels(getResources(), 8);
            singleRatingSize = availableWidth / 4;

            int backgroundY = UiUtil.dipToPixels(getResources(), 27);
            background.setBounds(UiUtil.dipToPixels(getResources(), 23),
                    backgroundY,
                    getWidth() - UiUtil.dipToPixels(getResources(), 23),
                    backgroundY + background.getIntrinsicHeight());

            // Repositions the marker for the current rating, because positions depend on the new
            // step size.
            updatePosition(toX(currentRating));
        }
    }

    private int toX(int rating) {
        // Rating 0 sits just right of the sleeve and its 8 dp gap. With step 137, sleeve 40 and
        // gap 16, rating 2 lands at 274 + 56 = 330.
        return ((singleRatingSize) * rating) + (sleeve.getIntrinsicWidth() + UiUtil.dipToPixels(getResources(), 8));
    }

    private float toRating(int x) {
        // Inverse of toX, left unrounded and clamped to 0..4. With the numbers above, x 330 gives
        // 2.0 and x 400 gives about 2.51.
        return Math.max(0, Math.min(((float) x - sleeve.getIntrinsicWidth() - UiUtil.dipToPixels(getResources(), 8)) / singleRatingSize,4));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Only touches at or left of the marker's right edge can start a drag or register a fling.
        boolean isCurrentDraggingGesture = e.getX() <= positionX + markerGood.getWidth();
        if (isCurrentDraggingGesture) {
            gestureDetector.onTouchEvent(e);
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN && isCurrentDraggingGesture) {
            lastDragX = e.getX();
            startDragX = lastDragX;
        }
        else if (e.getAction() == MotionEvent.ACTION_MOVE && lastDragX != -1) {
            // Dragging
            updatePosition((int) (positionX + e.getX() - lastDragX));
            lastDragX = e.getX();

            invalidate();

            currentRatingAccurate = toRating(positionX);
            // The rating follows the drag, rounded to the nearest whole value, so the listener
            // hears changes while dragging.
            changeRating(Math.round(currentRatingAccurate));

            if (Math.abs(e.getX() - startDragX) > mTouchSlop) {
                // Horizontal drag beyond the touch slop: keep the parent from intercepting
                requestDisallowInterceptTouchEvent(true);
            }
        }
        else {
            // Animating back to rating

            if (nextLiftHasFling) {
                // After a fling the rating moves in the fling's direction: at 2.3, a leftward
                // fling gives 2 and a rightward one gives 3.
                if (isFlingToLeft) {
                    changeRating((int) Math.floor(currentRatingAccurate));
                }
                else {
                    changeRating((int) Math.ceil(currentRatingAccurate));
                }
                nextLiftHasFling = false;
            }

            {// Start animation
                // Reached on lift, on cancel, and on any event that is neither a drag start nor a
                // drag move, including a down outside the marker. The marker eases to its rating's
                // position over 150 ms.
                int targetX = toX(currentRating);
                ValueAnimator animator = ValueAnimator.ofInt(positionX, targetX);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        updatePosition((Integer) animation.getAnimatedValue());
                        invalidate();
                    }
                });
                animator.setDuration(150);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.start();
                // Ends the drag, so later moves are ignored until a new down on the marker.
                lastDragX = -1;
            }
        }

        // Consuming every event makes sure the following moves and the lift keep coming to this
        // view.
        return true;
    }

    private void changeRating(int rating) {
        // The listener is told only when the value actually changes.
        if (currentRating != rating) {
            currentRating = rating;
            if (listener != null) {
                listener.onUpdateRating(currentRating);
            }
        }
    }

    private void updatePosition(int x) {
        // Before the first layout the width is 0 and the call does nothing; onLayout applies the
        // position later.
        if (getWidth() != 0) {
            positionX = x;
            int sleeveTop = UiUtil.dipToPixels(getResources(), 15);
            int sleeveBottom = UiUtil.dipToPixels(getResources(), 47);
            int moveRight = positionX;
            // The sleeve's right edge follows the marker and its left edge is never right of 0.
            // For example, x 330 with a 40 px sleeve gives bounds 0..330, while x 20 gives
            // -20..20.
            int moveLeft = Math.min(0, moveRight - sleeve.getIntrinsicWidth());
            sleeve.setBounds(moveLeft, sleeveTop, moveRight, sleeveBottom);
        }
    }

    public void setOnUpdateListener(RatingUpdatedListener listener, boolean triggerLatest) {
        this.listener = listener;
        if (triggerLatest) {
            // Reports the current rating at once, so a new listener starts in step with the
            // slider.
            listener.onUpdateRating(currentRating);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        background.draw(canvas);
        sleeve.draw(canvas);
        canvas.drawBitmap(isGood() ? markerGood : markerBad, positionX, 0, markerPaint);
    }

    private boolean isGood() {
        // The good marker shows above 1.5, so while dragging it switches midway between ratings 1
        // and 2.
        return toRating(positionX) > 1.5f;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v2) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean didFling = false;
        // Only a mostly horizontal fling counts; its direction is stored and applied at the next
        // lift.
        if (Math.abs(velocityX) > Math.abs(velocityY)) {
            isFlingToLeft = velocityX < 0;
            nextLiftHasFling = true;
            didFling = true;
        }

        return didFling;
    }

    public static interface RatingUpdatedListener {
        void onUpdateRating(int rating);
    }

    public void setRating(int rating) {
        // The -1 value makes changeRating see a difference, so the listener is notified even when
        // the rating stays the same.
        currentRating = -1;

        this.changeRating(rating);
        this.currentRatingAccurate = rating;
        updatePosition(toX(currentRating));
        invalidate();
    }
}
