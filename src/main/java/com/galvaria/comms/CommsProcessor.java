package com.galvaria.comms;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.galvaria.api.EndPointList;
import com.galvaria.api.EndPointMethod;
import com.galvaria.api.EndPointRequest;
import com.galvaria.settings.SettingsUser;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneOffset;

import timber.log.Timber;

public class CommsProcessor {

  private final Gson gson;
  private final Map<String, String> headers;
  private final RequestQueue queue;
  private final ImageLoader imageLoader;
  private final ImageLoader iconLoader;
  private SettingsUser settingsUser;
  private String serverUrl; // Should not end with slash /
  private DiskBasedCache diskCache;

  private static final String BOOKINGS_CACHE_DIR = "proto";
  private static final String DEFAULT_CACHE_DIR = "volley";
  private static final String ICONS_CACHE_DIR = "icons";
  private static final String HEADER_AUTHORIZATION = "AUTHORIZATION";

  public CommsProcessor(Context ctx, SettingsUser settingsUser, String uuid) {
    this.settingsUser = settingsUser;
    gson = newGsonParser();
    headers = new HashMap<>();
    headers.put("X-YPLAN-API-VERSION", "1");
    headers.put("X-YPLAN-UUID", uuid); // uuid to identify the device
    headers.put("Accept", "application/json");
    headers.put("X-YPlan-Device-Model", Build.MODEL);
    headers.put("X-YPlan-OS-Version", Build.VERSION.RELEASE);
    headers.put("X-YPlan-Bundle-Version", "6.8.6");
    headers.put("X-YPlan-Platform", "android");

    // Add IMEI, IMSI, Android Id... If available
    try {
      TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
      String imsi = tm.getSubscriberId();
      String imei = tm.getDeviceId();
      addHeader("X-YPlan-ID-IMSI", imsi);
      addHeader("X-YPlan-ID-IMEI", imei);
    } catch (Throwable tr) {
      // Optional header; failures are ignored
    }

    try {
      String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      addHeader("X-YPlan-ID-ANDROID", android_id);
    } catch (Throwable tr) {
      // Optional header; failures are ignored
    }

    addHeader("X-YPlan-ID-HARDWARE-SERIAL", Build.SERIAL);

    // Restores a stored session, so isLoggedIn can be true straight after construction.
    String session = settingsUser.getSession();
    if (session != null) {
      headers.put(HEADER_AUTHORIZATION, session);
    }

    queue = newRequestQueue(ctx);

    // This cache lives under the files directory rather than the cache directory. cleanSession
    // clears it, while the queue's own cache is left as it is.
    File proto = new File(ctx.getFilesDir(), BOOKINGS_CACHE_DIR);
    diskCache = new DiskBasedCache(proto);
    diskCache.initialize();

    // Set up memory caches for regular bitmaps and icons
    final int memoryClass = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    // Worked example: a memory class of 64 MB gives about 13.4 MB in total, split below as roughly
    // 12.1 MB for bitmaps and 1.3 MB for icons. Each share is cast to int, which holds because the
    // total stays far below 2 GB.
    final long maxCacheSize = (long) (0.2 /* 20% */ * memoryClass * 1024 * 1024);

    // Allot 90% of the memory cache for regular bitmaps and 10% for icons
    imageLoader = new ImageLoader(queue, new BitmapLruImageCache((int)(maxCacheSize * 0.9)));
    iconLoader = new ImageLoader(queue, new BitmapLruImageCache((int)(maxCacheSize * 0.1)));

    // Sets the default server. Callers may switch it later through setServer.
    setServer(null);
  }

  @NonNull
  static Gson newGsonParser() {
    return new GsonBuilder()
      .registerTypeAdapterFactory(new LowercaseEnumTypeAdapterFactory())
      .registerTypeAdapter(LocalDateTime.class, new JsonDeserializer<LocalDateTime>() {
        @Override
        public LocalDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
          // The server value is read as whole seconds since the epoch and taken as UTC. Fractional
          // seconds are not kept, and a non-primitive JSON value throws.
          return LocalDateTime.ofEpochSecond(json.getAsJsonPrimitive().getAsLong(), 0, ZoneOffset.UTC);
        }
      })
      .create();
  }

  /**
   * Set new session. It is used for future requests and stored in the user settings.
   */
  public void setSessionId(String sessionId) {
    Timber.v("[Session] setSessionId");
    // A null sessionId is stored as a mapped value. isLoggedIn would then still report true.
    headers.put(HEADER_AUTHORIZATION, sessionId);
    settingsUser.setSession(sessionId);
  }

  /**
   * Clears all cached data and resets authorization header.
   */
  public void cleanSession() {
    Timber.v("[Session] cleanSession");
    // Only the header is removed here. The session held in settingsUser is left unchanged, so a
    // new processor would still restore it.
    headers.remove(HEADER_AUTHORIZATION);
    diskCache.clear();
  }

  /**
   * @return true if this processor's state indicates that there is an account logged in to it.
   */
  public boolean isLoggedIn() {
    return headers.containsKey(HEADER_AUTHORIZATION);
  }

  /**
   * Set the server url to use.
   * @param server Server to use
   */
  public void setServer(String server) {
    // If no server is given we default to the live api address
    if (TextUtils.isEmpty(server)) {
      serverUrl = "https://galvaria.com";
    } else {
      serverUrl = server;
    }
  }

  public String getServer() {
    return serverUrl;
  }

  public ImageLoader getImageLoader(boolean isIcon) {
    return isIcon ? iconLoader : imageLoader;
  }

  /**
   * Execute request. If cacheOnly is set, the cached response is passed to the listener,
   * or a cache miss error is reported. Otherwise the request is queued on the network.
   * @param respListener Listener to call when responding. Not null.
   * @param uri Uri to server. Goes after the host and port and to the left of the query string
   * @param endPoint end point describing the method and response class
   * @param reqData request data to send along in the body of the request. Nullable.
   * @param cacheOnly If set to true only cache will be used.
   * @param extraHeaders Headers that should be added to the request
   * @return the requested url
   */
  public String fetchData(CommsResponseListener respListener, String uri, EndPointRequest endPoint, Object reqData, boolean cacheOnly, HashMap<String, String> extraHeaders) {
    // The uri is appended as given. serverUrl must not end with "/" and uri should start with one,
    // so that exactly one slash separates them.
    String url = serverUrl;
    if (uri != null) {
      url += uri;
    }

    final boolean hasExtraHeaders = extraHeaders != null && !extraHeaders.isEmpty();
    final boolean patch = endPoint.getMethod() == EndPointMethod.PATCH;

    final Map<String, String> reqHeaders;
    // The shared header map is copied before per-request changes. Without the copy, extra headers
    // and the PATCH override would stick to every later request, because GsonRequest keeps the map
    // it is given.
    if (hasExtraHeaders || patch) {
      reqHeaders = new HashMap<>(headers);

      if (hasExtraHeaders) {
        reqHeaders.putAll(extraHeaders);
      }

      // The workaround for patch
      if (patch) {
        reqHeaders.put("X-HTTP-Method-Override", "PATCH");
      }
    } else {
      reqHeaders = headers;
    }

    // PATCH is sent as POST and carries the override header added above. Any method not listed,
    // such as GET or PUT if present, falls through as GET.
    int method = Request.Method.GET;
    switch (endPoint.getMethod()) {
      case POST:
      case PATCH:
        method = Request.Method.POST; break;
      case DELETE:
        method = Request.Method.DELETE; break;
    }

    Class<?> clazz = endPoint.getClazz();
    GsonRequest req = new GsonRequest(gson, method, url, respListener, clazz, reqHeaders);
    // Tagging with the listener lets cancelRequests drop every request that belongs to it.
    req.setTag(respListener);
    req.setRequestData(reqData);

    if (endPoint == EndPointList.BOOKINGS) {
      // Bookings have their separate cache
      req.setCache(diskCache);
    }

    // Only the network path honours the cache flag. With cacheOnly set, nothing is queued, and the
    // listener is called synchronously on the calling thread before this method returns.
    if (!cacheOnly) {
      queue.add(req);
    } else {
      // if cacheOnly we directly contact the disk cache. This lets us know if
      // we succeeded in fetching a cached entry before proceeding.
      Cache.Entry entry = req.getFromCache();
      Object result = req.parseCacheEntry(entry);

      boolean miss = true;

      // A hit needs both a cache entry and a non-null parse result. Every other outcome, including
      // a listener that throws, ends in exactly one onCommsError call with status 0.
      if (entry != null && result != null) {
        // Call response listener
        // If handling the cached result fails (the cache may hold an older structure of the model)
        // we report a cache miss instead of crashing.
        try {
          respListener.onCommsExecuterResponse(result, true);
          respListener.onCommsResponse();
          miss = false;
        } catch (Throwable tr) {
          Timber.w(tr, "A data model has been updated on the server, but the cache holds it in its old structure. Not fatal");
        }
      }

      if (miss) {
        respListener.onCommsError(null, "Cache miss", 0);
      }
    }

    return url;
  }

  /**
   * Cancel all requests tagged with the given listener.
   */
  public void cancelRequests(CommsResponseListener tag) {
    queue.cancelAll(tag);
  }

  /**
   * Null, empty or whitespace-only values are dropped, so the header is absent rather than blank.
   * A later non-blank value under the same name replaces the earlier one.
   */
  private void addHeader(String headerName, String value) {
    if (value != null && value.trim().length() > 0) {
      headers.put(headerName, value);
    }
  }

  private static RequestQueue newRequestQueue(Context context) {
    File mainCacheDirectory = new File(context.getCacheDir(), DEFAULT_CACHE_DIR);
    File iconCacheDirectory = new File(context.getCacheDir(), ICONS_CACHE_DIR);

    HurlStack hurlStack = new HurlStack(new HurlStack.UrlRewriter() {
      @Override
      public String rewriteUrl(String url) {
        // Ensure that facebook is always fetched over https.
        if (url != null && url.contains("facebook.com")) {
          return url.replace("http://", "https://");
        }
        return url;
      }
    });

    Network network = new BasicNetwork(hurlStack);
    RequestQueue queue = new RequestQueue(new DiskPartionedCache(mainCacheDirectory, iconCacheDirectory), network);
    // The queue starts its worker threads here, so requests are served as soon as they are added.
    queue.start();
    return queue;
  }
}
