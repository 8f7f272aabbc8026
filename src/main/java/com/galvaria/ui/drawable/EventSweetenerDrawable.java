/*
 * Draws a horizontal stroke along the bottom of its bounds that dips into a V notch, and fills
 * that notch as a triangle in a second colour. setBounds rebuilds both cached paths whenever the
 * bounds change, and draw only paints those paths. getPadding reserves the same bottom band so
 * content sits above the line. The paths start empty, so nothing is drawn until bounds have been
 * set.
 */
package com.galvaria.ui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.galvaria.ui.UiUtil;

/**
 * Event Sweetener drawable: a line along the bottom with a filled V notch.
 */
public class EventSweetenerDrawable extends Drawable {

    private final Paint mPaint = new Paint();
    private final Path mPathTriangle, mPathLine;
    private final int vSize, vLeftDistance, lineColour, triangleColor, ONE_DP;

    public EventSweetenerDrawable(Resources res, int triangleColor, final int lineColour) {
        // Stroke width is 1 pixel, not 1dp, so the line stays hairline-thin on every density.
        mPaint.setStrokeWidth(1);
        mPathTriangle = new Path();
        mPathLine = new Path();
        // The notch is 5dp deep and 10dp wide (5dp on each side of its tip), and it starts 24dp
        // from the left edge. Every size is converted to pixels once, here.
        vSize = UiUtil.dipToPixels(res, 5);
        vLeftDistance = UiUtil.dipToPixels(res, 24);
        this.lineColour = lineColour;
        this.triangleColor = triangleColor;
        ONE_DP = UiUtil.dipToPixels(res, 1);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // Baseline y for both paths sits vSize plus 1dp above the bottom, so the notch tip lands
        // 1dp above the bottom edge. At density 2, vSize=10 and ONE_DP=2, so with bottom=100 the
        // baseline is 88 and the tip is at y=98.
        int i = bottom - (vSize + ONE_DP);
        mPathTriangle.reset();
        // The triangle runs from (left+24dp, baseline) down-right to the tip, back up-right by the
        // same amount, and then closes along the baseline.
        mPathTriangle.moveTo(left + vLeftDistance, i);
        mPathTriangle.rLineTo(vSize, vSize);
        mPathTriangle.rLineTo(vSize, -vSize);
        mPathTriangle.close();

        mPathLine.reset();
        // The line follows the same notch outline but continues to the right edge, so the stroke
        // traces the triangle's two lower sides.
        mPathLine.moveTo(left, i);
        mPathLine.rLineTo(vLeftDistance, 0);
        mPathLine.rLineTo(vSize, vSize);
        mPathLine.rLineTo(vSize, -vSize);
        mPathLine.lineTo(right, i);
    }

    @Override
    public boolean getPadding(Rect padding) {
        // Bottom padding equals the band height used in setBounds, which keeps content clear of
        // both the line and the notch.
        padding.set(0, 0, 0, vSize + ONE_DP);
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        // One Paint serves both paths, so colour and style are reset before each draw. The filled
        // triangle is painted first so the stroke drawn over it keeps the notch edges in the line
        // colour.
        mPaint.setColor(triangleColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mPathTriangle, mPaint);
        mPaint.setColor(lineColour);
        mPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(mPathLine, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Reported as translucent since only the bottom band is painted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
