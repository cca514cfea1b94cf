/*
 * Checked exception for router responses, with an optional message.
 */
package com.obbelix.milesight.exceptions;

public class RouterResponseException extends Exception
{
  static final long serialVersionUID = 1L;

  public RouterResponseException() {
    super();
  }

  public RouterResponseException(String msg) {
    super(msg);
  }
}
