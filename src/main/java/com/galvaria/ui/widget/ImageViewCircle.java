package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;

/**
 * NetworkImageView that shows bitmaps cropped to a circle while rounding is enabled (the default).
 * Resource images are shown unchanged.
 */
public class ImageViewCircle extends NetworkImageView {

    private boolean roundingEnabled = true;

    public ImageViewCircle(Context context) {
        super(context);
    }

    public ImageViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Applies from the next bitmap set.
     */
    public void setRoundingEnabled(boolean roundingEnabled) {
        this.roundingEnabled = roundingEnabled;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null bitmap goes to super and clears the image. Resource images set through
        // setImageResource never pass here, so they stay square.
        if (roundingEnabled && bm != null) {
            RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(getResources(), bm);
            // The circle's diameter is the bitmap's shorter side, so non-square bitmaps lose their
            // long edges.
            circle.setCircular(true);
            setImageDrawable(circle);
        } else {
            super.setImageBitmap(bm);
        }
    }
}
