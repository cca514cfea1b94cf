package com.obbelix.milesight.exceptions;

/**
 * Checked exception for an HTTP answer outside the 2xx range, so every caller must catch or declare
 * it.
 */
public class HttpResponseException extends Exception
{
  static final long serialVersionUID = 1L;

  public HttpResponseException(int statusCode, String reasonPhrase) {
    super(statusCode + ": " + reasonPhrase);
  }
}
