package com.galvaria.comms;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import timber.log.Timber;

/**
 * Sends the request data as JSON and parses the response into the response class, both with the
 * given Gson. Results and errors go to the CommsResponseListener on the main thread.
 */
public class GsonRequest extends Request<Object> {

  private static final String CHARSET = "utf-8";

  private final Gson gson;
  private final CommsResponseListener listener;
  private final Class<?> responseClass;
  private final Map<String, String> headers;
  private Object requestData;
  private Cache cache;

  public GsonRequest(Gson gson, int method, String url, CommsResponseListener listener, Class<?> responseClass, Map<String, String> headers) {
    // No Volley error listener is passed; failures reach the listener through the overridden
    // deliverError.
    super(method, url, null);
    this.gson = gson;
    this.listener = listener;
    this.responseClass = responseClass;
    this.headers = headers;
  }

  public void setRequestData(Object requestData) {
    this.requestData = requestData;
  }

  /**
   * Keeps the response in the given cache instead of the queue's, so clearing that cache removes
   * every copy.
   */
  public void setCache(Cache cache) {
    this.cache = cache;
    // Turns off the queue's own caching, so only parseNetworkResponse writes this response, into
    // this cache.
    setShouldCache(false);
  }

  public Cache.Entry getFromCache() {
    // Null when no cache was set or nothing is stored under the cache key.
    return cache == null ? null : cache.get(getCacheKey());
  }

  /**
   * @return the parsed entry, or null when there is no entry or it no longer parses
   */
  public Object parseCacheEntry(Cache.Entry entry) {
    if (entry == null) {
      return null;
    }
    try {
      // Any exception, such as JSON that does not fit the response class, is logged and becomes
      // null instead of reaching the caller.
      return parse(entry.data, entry.responseHeaders);
    } catch (Exception e) {
      Timber.w(e, "Cached response of %s does not parse", getUrl());
      return null;
    }
  }

  @Override
  public Map<String, String> getHeaders() throws AuthFailureError {
    return headers;
  }

  @Override
  public String getBodyContentType() {
    return "application/json; charset=" + CHARSET;
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    // No body without request data; otherwise UTF-8 JSON, matching the declared content type.
    return requestData == null ? null : gson.toJson(requestData).getBytes(Charset.forName(CHARSET));
  }

  @Override
  protected Response<Object> parseNetworkResponse(NetworkResponse response) {
    try {
      // Parsed before caching, so a response that fails to parse is never stored.
      Object result = parse(response.data, response.headers);
      Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
      if (cache != null && entry != null) {
        cache.put(getCacheKey(), entry);
      }
      // The entry goes to Volley as well, which stores it in the queue's cache only while
      // shouldCache is still on.
      return Response.success(result, entry);
    } catch (Exception e) {
      return Response.error(new ParseError(e));
    }
  }

  @Override
  protected void deliverResponse(Object response) {
    // On every network success the listener gets onCommsExecuterResponse with false, then
    // onCommsResponse.
    listener.onCommsExecuterResponse(response, false);
    listener.onCommsResponse();
  }

  /**
   * The errors are the JSON error body as a map, the message its "message" or else the error's
   * description; the status is 0 when no HTTP response arrived.
   */
  @Override
  public void deliverError(VolleyError error) {
    NetworkResponse response = error.networkResponse;
    Map<String, Object> errors = null;
    int status = 0;
    if (response != null) {
      status = response.statusCode;
      try {
        // A body that is not a JSON object leaves errors null, so the message falls back to the
        // error's description.
        errors = gson.fromJson(decode(response.data, response.headers), Map.class);
      } catch (Exception e) {
        Timber.w(e, "Error body of %s is not a JSON object", getUrl());
      }
    }
    Object message = errors == null ? null : errors.get("message");
    // A message that is not a string, such as a number, is ignored in favour of error.toString().
    listener.onCommsError(errors, message instanceof String ? (String) message : error.toString(), status);
  }

  private Object parse(byte[] data, Map<String, String> responseHeaders) throws UnsupportedEncodingException {
    return gson.fromJson(decode(data, responseHeaders), responseClass);
  }

  private static String decode(byte[] data, Map<String, String> responseHeaders) throws UnsupportedEncodingException {
    // Uses the Content-Type charset, or UTF-8 when none is given; null data gives null, which Gson
    // reads as a null result.
    return data == null ? null : new String(data, HttpHeaderParser.parseCharset(responseHeaders, CHARSET));
  }
}
