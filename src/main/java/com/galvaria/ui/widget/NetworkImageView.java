package com.galvaria.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.galvaria.YPlanApplication;

/**
 * ImageView that loads its image from a URL through the app's volley image loaders. Images are
 * requested at full size, the same cache key the collection items use to preload them. With an
 * aspect ratio set, the height follows the measured width.
 */
public class NetworkImageView extends ImageView {

    public interface OnImageLoaded {
        void onImageLoaded(NetworkImageView imgView);
    }

    private int defaultImageId;
    private int errorImageId;
    private float aspectRatio;
    private boolean replaceBackgroundOnImageLoaded;
    private OnImageLoaded onImageLoadedListener;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Height for a width at an aspect ratio of width over height.
     */
    public static int calculateHeight(float aspectRatio, int width) {
        // Example: ratio 1.5 and width 300 give 200. A ratio of 0 would divide to infinity, which
        // is why onMeasure calls this only for ratios above 0.
        return Math.round(width / aspectRatio);
    }

    /**
     * Starts loading the URL, replacing any load for another URL; the same URL again is ignored.
     * Until the image arrives the default image is shown (nothing if none is set).
     *
     * @param isIcon use the small icon cache instead of the image cache
     */
    public void setImageUrl(String url, boolean isIcon) {
        if (imageContainer != null) {
            // A repeated URL keeps the current request and whatever it is showing.
            if (TextUtils.equals(imageContainer.getRequestUrl(), url)) {
                return;
            }
            // Cancelled first so a late reply for the old URL cannot overwrite the new image.
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        // No request for null or empty; imageContainer stays null, so the next real URL loads
        // normally.
        if (TextUtils.isEmpty(url)) {
            showDefaultImage();
            return;
        }
        ImageLoader loader = YPlanApplication.getInstance().getCommsProcessor().getImageLoader(isIcon);
        // A cached image is delivered synchronously from inside get, before the container is kept.
        imageContainer = loader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                if (bitmap != null) {
                    onBitmapLoaded(bitmap);
                } else {
                    // Volley answers at once with a null bitmap when nothing is cached. The
                    // default image fills in until the real reply arrives.
                    showDefaultImage();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Without an error image, whatever was already shown stays.
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        });
    }

    private void onBitmapLoaded(Bitmap bitmap) {
        setImageBitmap(bitmap);
        if (replaceBackgroundOnImageLoaded) {
            // Resource 0 removes the background.
            setBackgroundResource(0);
        }
        if (onImageLoadedListener != null) {
            onImageLoadedListener.onImageLoaded(this);
        }
    }

    private void showDefaultImage() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            // Clears an image left over when the view is reused.
            setImageDrawable(null);
        }
    }

    public void setDefaultImageResId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public void setErrorImageResId(int errorImageId) {
        this.errorImageId = errorImageId;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    /**
     * When set, the placeholder background is removed once an image has loaded.
     */
    public void setReplaceBackgroundOnImageLoaded(boolean replaceBackgroundOnImageLoaded) {
        this.replaceBackgroundOnImageLoaded = replaceBackgroundOnImageLoaded;
    }

    public void setOnImageLoadedListener(OnImageLoaded onImageLoadedListener) {
        this.onImageLoadedListener = onImageLoadedListener;
    }

    /**
     * @return the bitmap shown, or null when no bitmap image is shown
     */
    public Bitmap getImageBitmap() {
        Drawable drawable = getDrawable();
        // A rounded image from ImageViewCircle is not a BitmapDrawable, so this returns null for
        // it.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the width spec's size alone and ignores the height spec. A width
        // spec of size 0 gives height 0.
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            setMeasuredDimension(width, calculateHeight(aspectRatio, width));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
