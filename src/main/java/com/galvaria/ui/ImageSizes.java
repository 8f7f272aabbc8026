/*
 * Computes image widths in pixels from the screen's shorter side, and widens them to allow for an
 * aspect ratio range.
 */
package com.galvaria.ui;

import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ImageSizes {

    public final int maxImageWidth;
    public final int thumbImageWidth;
    public final int thumbImageDownloadWidth;
    public final int maxScreenWidth;
    public final float thumbImageAspectRatio;
    static public float MAX_ASPECT_RATIO = 1.6648649f;
    static public float MIN_ASPECT_RATIO = 1.2540541f;

    public ImageSizes(Resources res) {
        DisplayMetrics displayMetrics = res.getDisplayMetrics();
        maxScreenWidth =  Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);
        float minCellHeight = UiUtil.dipToPixels(res, 320);
        // The shorter side divided by 320 dp; compensateAspectRatio clamps it and widens the width
        // accordingly.
        float aspectRatio = maxScreenWidth / minCellHeight;
        maxImageWidth = compensateAspectRatio(aspectRatio, maxScreenWidth);

        // Half of the shorter side after 48 dp is taken off.
        float thumbCellWidth = (maxScreenWidth - UiUtil.dipToPixels(res,48)) / 2.0f;
        thumbImageWidth = (int) thumbCellWidth;
        thumbImageAspectRatio = MIN_ASPECT_RATIO;
        thumbImageDownloadWidth = compensateAspectRatio(thumbImageAspectRatio, thumbImageWidth);
    }

    /**
     * Ratios at or above MAX are left unchanged. Lower ratios are first raised to MIN, and the gap
     * to MAX is added as a fraction of the width; for example, ratio 1.0 with width 1000 gives
     * 1000 + (int)(1000 × 0.4108108) = 1410.
     */
    private static int compensateAspectRatio(float aspectRatio, int imageWidth) {
        if (aspectRatio < MAX_ASPECT_RATIO) {
            aspectRatio = Math.max(aspectRatio, MIN_ASPECT_RATIO);
            float extraAspectRatio = MAX_ASPECT_RATIO - aspectRatio;
            imageWidth += (int) (imageWidth * extraAspectRatio);
        }
        return imageWidth;
    }
}
