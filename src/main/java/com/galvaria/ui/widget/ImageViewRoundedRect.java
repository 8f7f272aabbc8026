/*
 * Shows a network image cropped to the view's aspect ratio and masked to a rounded rectangle, with
 * each corner optionally left square. setImageBitmap keeps the raw bitmap, displays it as is, and
 * requests layout. onLayout then replaces what is displayed with a clipped copy built from the
 * measured size. The roundingNeeded flag carries that pending work across layouts that happen
 * before a bitmap exists.
 */
package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.galvaria.R;

/**
 * Displays a subimage clipped to a rounded rectangle of the same aspect ratio as the widget, which
 * is centered within the image.
 */
public class ImageViewRoundedRect extends NetworkImageView {

    private boolean roundingEnabled = true;

    /**
     * Set when a new bitmap arrives or the bounds change, and cleared only once a clipped bitmap
     * has actually been displayed.
     */
    private boolean roundingNeeded;

    private boolean roundTopLeft = true;
    private boolean roundTopRight = true;
    private boolean roundBottomLeft = true;
    private boolean roundBottomRight = true;

    /**
     * The raw source for every re-clip; after rounding, the displayed bitmap is a derived copy, so
     * clipping never compounds.
     */
    private Bitmap originalBitmap;

    public ImageViewRoundedRect(Context context) {
        super(context);
    }

    public ImageViewRoundedRect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewRoundedRect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only gates later rounding; a bitmap that was already clipped stays on screen.
     */
    public void setRoundingEnabled(boolean doRounding) {
        roundingEnabled = doRounding;
    }

    /**
     * Returns a rounded and clipped version of the current bitmap (or null if not yet initialized)
     */
    private Bitmap getClipped() {
        // A layout can run before any bitmap is set, and in that case there is nothing to clip.
        if (originalBitmap == null) return null;

        int targetWidth = getMeasuredWidth();
        int targetHeight = getMeasuredHeight();

        Bitmap output = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        float targetAspectRatio = (float) targetWidth / targetHeight;
        // Crops the source horizontally to the target ratio; for example, a 200x100 view gives a
        // ratio of 2.0, so a 300x100 bitmap yields an expected width of 200, a difference of 100,
        // and a source span of 50..250.
        int sourceExpectedWidth = (int) (originalBitmap.getHeight() * targetAspectRatio);
        int sourceDifferenceWidth = originalBitmap.getWidth() - sourceExpectedWidth;
        Rect source = new Rect(sourceDifferenceWidth / 2, 0,
                originalBitmap.getWidth() - sourceDifferenceWidth / 2, originalBitmap.getHeight());
        RectF target = new RectF(0, 0, targetWidth, targetHeight);

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        float cornerRadius = getResources().getDimension(R.dimen.use_case_link_corner_radius);
        // The anti-aliased rounded rectangle acts as an opaque mask; the corner squares below fill
        // back in any corner that should stay square.
        canvas.drawRoundRect(target, cornerRadius, cornerRadius, paint);

        if (!roundTopLeft)
            canvas.drawRect(0, 0, cornerRadius, cornerRadius, paint);

        if (!roundTopRight)
            canvas.drawRect(canvas.getWidth() - cornerRadius, 0, canvas.getWidth(), cornerRadius, paint);

        if (!roundBottomRight)
            canvas.drawRect(canvas.getWidth() - cornerRadius, canvas.getHeight() - cornerRadius, canvas.getWidth(), canvas.getHeight(), paint);

        if (!roundBottomLeft)
            canvas.drawRect(0, canvas.getHeight() - cornerRadius, cornerRadius, canvas.getHeight(), paint);

        // SRC_IN keeps bitmap pixels only where the mask was painted, so the area outside the
        // rounded corners stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(originalBitmap, source, target, paint);

        return output;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only when rounding is on, and only after a bounds change or when a bitmap is still
        // waiting to be clipped.
        if (roundingEnabled && (changed || roundingNeeded)) {
            roundingNeeded = true;
            if (originalBitmap != null) {
                Bitmap bm = getClipped();
                roundingNeeded = false;
                // Calls the superclass directly so originalBitmap keeps the raw source, and so no
                // further requestLayout or re-clip loop is triggered.
                super.setImageBitmap(bm);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        originalBitmap = bm;
        super.setImageBitmap(bm);
        if (roundingEnabled) {
            roundingNeeded = true;
            // Clipping needs the measured size, so it is deferred to the next onLayout.
            requestLayout();
        }
    }

    /**
     * Only stores the flags; they take effect on the next clip.
     */
    public void setCornerRounding(boolean roundTopLeft, boolean roundTopRight, boolean roundBottomRight, boolean roundBottomLeft) {
        this.roundTopLeft = roundTopLeft;
        this.roundTopRight = roundTopRight;
        this.roundBottomRight = roundBottomRight;
        this.roundBottomLeft = roundBottomLeft;
    }

}
