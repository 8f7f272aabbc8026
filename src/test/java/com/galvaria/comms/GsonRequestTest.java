/*
 * Exercises GsonRequest with Volley types and no real network. It checks three paths: the JSON
 * body built from a request object and a response parsed into a given class and handed to the
 * listener; an error body split into fields, message and status for the listener; and a response
 * kept in a disk cache and read back by a later request. Recorder captures what each listener
 * callback receives.
 */
package com.galvaria.comms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.DiskBasedCache;
import com.galvaria.proto.Session;
import com.galvaria.proto.SessionPost;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GsonRequestTest {

  private static class Recorder implements CommsResponseListener {
    Object response;
    Map<String, Object> errors;
    String message;
    /**
     * -1 shows that onCommsError has not been called.
     */
    int status = -1;

    @Override public void onCommsResponse() {}
    @Override public void onCommsError(Map<String, Object> errors, String message, int status) {
      this.errors = errors;
      this.message = message;
      this.status = status;
    }
    @Override public Object onCommsExecuterResponse(Object response, boolean fromCache) {
      this.response = response;
      return response;
    }
  }

  private static byte[] utf8(String s) {
    return s.getBytes(Charset.forName("UTF-8"));
  }

  /**
   * Every request here is a POST to the same loopback session URL with no extra headers, so a
   * second request built this way finds what the first one cached.
   */
  private static GsonRequest request(Recorder recorder, Class<?> clazz) {
    return new GsonRequest(CommsProcessor.newGsonParser(), Request.Method.POST, "http://127.0.0.1/api/app/session/",
        recorder, clazz, new HashMap<String, String>());
  }

  @Test
  public void bodyWritesEnumsInLowerCaseAndResponseParsesToClass() throws Exception {
    Recorder recorder = new Recorder();
    GsonRequest req = request(recorder, Session.class);
    SessionPost post = new SessionPost();
    post.setMethod(SessionPost.Method.EMAIL_CREATE);
    req.setRequestData(post);
    // The enum constant EMAIL_CREATE is written as email_create by the parser that newGsonParser
    // sets up.
    assertTrue(new String(req.getBody(), "UTF-8").contains("\"method\":\"email_create\""));

    // Raw bytes are parsed into a Session and delivered, which reaches the recorder through
    // onCommsExecuterResponse.
    req.deliverResponse(req.parseNetworkResponse(new NetworkResponse(utf8("{\"api_key\":\"k1\",\"customer\":null}"))).result);
    assertEquals("k1", ((Session) recorder.response).getApiKey());
  }

  @Test
  public void errorsCarryTheBodyItsMessageAndTheStatus() {
    Recorder recorder = new Recorder();
    // A 400 response with a JSON body: its message becomes the message argument and the whole body
    // map arrives as errors, so fields comes through as a list.
    request(recorder, Session.class).deliverError(new VolleyError(new NetworkResponse(400,
        utf8("{\"message\":\"Wrong password\",\"fields\":[\"password\"]}"), Collections.<String, String>emptyMap(), false)));
    assertEquals("Wrong password", recorder.message);
    assertEquals(Collections.singletonList("password"), recorder.errors.get("fields"));
    assertEquals(400, recorder.status);

    // A VolleyError without a network response gives no error map and status 0; the same recorder
    // is reused, so these asserts also show that the earlier values were overwritten.
    request(recorder, Session.class).deliverError(new VolleyError("offline"));
    assertNull(recorder.errors);
    assertEquals(0, recorder.status);
  }

  @Test
  public void ownCacheKeepsTheResponseForCacheOnlyReads() throws Exception {
    File dir = Files.createTempDirectory("proto").toFile();
    DiskBasedCache cache = new DiskBasedCache(dir);
    cache.initialize();
    GsonRequest req = request(new Recorder(), Session.class);
    req.setCache(cache);
    // Nothing is cached yet, so parsing what getFromCache returns yields null.
    assertNull(req.parseCacheEntry(req.getFromCache()));

    // Parsing the network response alone stores it in the request's cache, with no deliverResponse
    // call.
    req.parseNetworkResponse(new NetworkResponse(utf8("{\"api_key\":\"cached\"}")));
    GsonRequest later = request(new Recorder(), Session.class);
    later.setCache(cache);
    assertEquals("cached", ((Session) later.parseCacheEntry(later.getFromCache())).getApiKey());
    Cache.Entry broken = new Cache.Entry();
    broken.data = utf8("{\"api_key\": [");
    broken.responseHeaders = Collections.emptyMap();
    // A cache entry holding truncated JSON parses to null instead of throwing.
    assertNull(later.parseCacheEntry(broken));
  }
}
