package com.galvaria.comms;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory cache of decoded bitmaps for an ImageLoader, bounded by the bitmaps' size in bytes.
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

  public BitmapLruImageCache(int maxSizeInBytes) {
    super(maxSizeInBytes);
  }

  /**
   * Sizes entries in bytes so that maxSizeInBytes bounds memory; a 100x100 ARGB_8888 bitmap counts
   * 40,000.
   */
  @Override
  protected int sizeOf(String key, Bitmap value) {
    return value.getByteCount();
  }

  @Override
  public Bitmap getBitmap(String url) {
    return get(url);
  }

  @Override
  public void putBitmap(String url, Bitmap bitmap) {
    put(url, bitmap);
  }
}
