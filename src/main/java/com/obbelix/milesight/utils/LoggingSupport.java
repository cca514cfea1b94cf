package com.obbelix.milesight.utils;

import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs throwables to the contained Logger; stack traces are printed when the Logger is loggable at the
 * stacktrace level.
 */
public class LoggingSupport
{
  private final Logger logger;
  private final Level stacktraceLevel;

  /**
   * Both arguments are required, so null fails here rather than on first use.
   */
  public LoggingSupport(Logger logger, Level stacktraceLevelThreshold) {
    this.logger = Objects.requireNonNull(logger);
    this.stacktraceLevel = Objects.requireNonNull(stacktraceLevelThreshold);
  }

  /** Logs a throwable at the specified log level, returns a string representation of it. */
  public String log(Level lv, String prepend, Throwable t) {
    // The stack trace is printed only when the logger is loggable at stacktraceLevel.
    return JavaUtil.logException(logger, lv, stacktraceLevel, prepend, t);
  }
}
