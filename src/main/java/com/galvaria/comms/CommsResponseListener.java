package com.galvaria.comms;

import java.util.Map;

/**
 * Implement this to get a response from a call using CommsExecuter.
 * Provides listening callbacks for success and error respectively.
 */
public interface CommsResponseListener {

  /**
   * Called when the call has been executed.
   */
  void onCommsResponse();

  /**
   * Call when an error has occured. The error can either be a network error,
   * a server error or a client error. Handle gracefully.
   * @param errors Map with from the server of parameter errors. Can be null.
   * @param message Error message. either the message from the server or a generic client message
   * @param httpStatusCode Http status code. Will be zero if this was a client side error.
   */
  void onCommsError(Map<String, Object> errors, String message, int httpStatusCode);

  /**
   * @param response Typed response object from the executed request.
   * @param fromCache is this response from cache or from network?
   */
  Object onCommsExecuterResponse(Object response, boolean fromCache);
}
