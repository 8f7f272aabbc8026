package com.galvaria.comms;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The request queue's disk cache, split in two directories: images (icons included) go to the
 * icon cache and API responses to the main one, so neither can evict the other.
 */
public class DiskPartionedCache implements Cache {

  private final DiskBasedCache mainCache;
  private final DiskBasedCache iconCache;

  public DiskPartionedCache(File mainCacheDir, File iconCacheDir) {
    mainCache = new DiskBasedCache(mainCacheDir);
    iconCache = new DiskBasedCache(iconCacheDir);
  }

  @Override
  public Entry get(String key) {
    // If a key was stored in both directories, the main cache's entry wins.
    Entry entry = mainCache.get(key);
    return entry != null ? entry : iconCache.get(key);
  }

  @Override
  public void put(String key, Entry entry) {
    // Entries without headers or a Content-Type go to the main cache; the prefix check is
    // case-sensitive, so "Image/png" does too.
    String contentType = entry.responseHeaders == null ? null : entry.responseHeaders.get("Content-Type");
    if (contentType != null && contentType.startsWith("image/")) {
      iconCache.put(key, entry);
    } else {
      mainCache.put(key, entry);
    }
  }

  @Override
  public void initialize() {
    mainCache.initialize();
    iconCache.initialize();
  }

  @Override
  public void invalidate(String key, boolean fullExpire) {
    // The key's directory is not known here, so invalidate, remove and clear act on both.
    mainCache.invalidate(key, fullExpire);
    iconCache.invalidate(key, fullExpire);
  }

  @Override
  public void remove(String key) {
    mainCache.remove(key);
    iconCache.remove(key);
  }

  @Override
  public void clear() {
    mainCache.clear();
    iconCache.clear();
  }
}
