/*
 * Draws the image shifted and rotated by one of six fixed presets, so a set of views can look
 * randomly placed while each one stays stable across redraws. A caller picks the preset with
 * setRandomIndex, and onDraw applies it around the normal ImageView drawing.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view that is drawn pseudo-randomly rotated and translated
 */
public class ImageViewRandom extends ImageView {

    // Each entry: x offset (percent of width), y offset (per mille of height), rotation in degrees
    private static int[][] PSEUDO_RANDOM = new int[][]{
            { 0, 0, 0 },
            { 25, 0, 45 },
            { -25, 100, -45 },
            { 50, -100, 25 },
            { -100, 0, -25 },
            { 0, 100, 90 },
    };

    /**
     * Starts on the first preset, which has no offset and no rotation, so views that never get an
     * index draw normally.
     */
    private int[] randomPos = PSEUDO_RANDOM[0];

    public ImageViewRandom(Context context) {
        super(context);
    }

    public ImageViewRandom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRandom(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setRandomIndex(int randomIdx) {
        // The double modulo maps any int, negative ones included, into the table; for example, -1
        // gives ((-1 % 6) + 6) % 6 = 5.
        int arrayIndex = ((randomIdx % PSEUDO_RANDOM.length) + PSEUDO_RANDOM.length) % PSEUDO_RANDOM.length;
        randomPos = PSEUDO_RANDOM[arrayIndex];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving here and restoring at the end keeps the translate and rotate from affecting
        // anything drawn on this canvas afterwards.
        final int saveCount = canvas.save();
        // Offsets scale with the drawable's intrinsic size, not the view's; for example, 25
        // percent of a 200px-wide drawable gives dx = 50, and a y entry of 100 per mille of 300px
        // gives dy = 30.
        int dx = getDrawable() == null ? 0 : randomPos[0] * getDrawable().getIntrinsicWidth() / 100;
        int dy = getDrawable() == null ? 0 : randomPos[1] * getDrawable().getIntrinsicHeight() / 1000;
        canvas.translate(dx, dy);
        canvas.rotate(randomPos[2], getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
