package com.obbelix.milesight.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Misc static helper methods. */
public class JavaUtil
{
  /** Extracts a useful text form from a Throwable object and its chain of causes.
    * Format: [prepend: ][class: message; ]*
    */
  public static String makeExceptionMessage(String prepend, Throwable t)
  {
    // For example, prepend "poll" with an IOException caused by a RuntimeException gives "poll:
    // IOException: a; RuntimeException: b". A null message is written as "null".
    StringBuilder sb = new StringBuilder();
    if (prepend != null && !prepend.isEmpty()) {
      sb.append(prepend).append(": ");
    }
    while (t != null) {
      sb.append(t.getClass().getSimpleName()).append(": ");
      sb.append(t.getLocalizedMessage());
      if (t.getCause() != null) {
        sb.append("; ");
      }
      t = t.getCause();
    }
    return sb.toString();
  }

  /** Logs as WARNING with prepend at the start, and returns the string written to log. */
  public static String logException(Logger log, String prepend, Throwable t) {
    return logException(log, Level.WARNING, Level.FINE, prepend, t);
  }

  /** See other logException() */
  public static String logException(Logger log, Level lv, String prepend, Throwable t) {
    return logException(log, lv, Level.FINE, prepend, t);
  }

  /** Logs at level lv with prepend at the start, and returns the string written to log.
    * The stack trace is printed if the log is loggable at stackTraceLv.
    */
  public static String logException(Logger log, Level lv, Level stackTraceLv, String prepend, Throwable t) {
    final String msg = makeExceptionMessage(prepend, t);
    log.log(lv, msg);
    // The stack trace goes to standard error, not to the logger.
    if (log.isLoggable(stackTraceLv)) {
      t.printStackTrace();
    }
    return msg;
  }

  public static Throwable findRootCause(Throwable t)
  {
    if (t == null) return t;

    Throwable lastC = t;
    for (;;) {
      Throwable c = lastC.getCause();
      // Stops at the last cause, or at a throwable that names itself as its cause. A null input is
      // returned as null.
      if (c == null || c == lastC) {
        break;
      }
      lastC = c;
    }
    return lastC;
  }

  public static boolean exceptionChainContains(Throwable t, Class<? extends Throwable> klass)
  {
    if (t == null) return false;

    Throwable lastC = t;
    while (lastC != null) {
      if (klass.isInstance(lastC)) {
        return true;
      }
      lastC = lastC.getCause();
    }
    return false;
  }

}
