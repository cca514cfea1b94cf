package com.obbelix.milesight.utils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.logging.Logger;

import javax.baja.sys.BAbsTime;
import javax.baja.timezone.BTimeZone;

public class DateTimeUtils
{
  /* Convert object to string using the format 'uuuu-MM-dd HH:mm:ss', in the local time zone */
  public static String instantToString(Instant t) {
    return dateTimeFormatter.format(t.atZone(ZoneId.systemDefault()));
  }
  public static String zdtToString(ZonedDateTime t) {
    return dateTimeFormatter.format(t);
  }

  /* Convert string to Instant, using the provided Java timezone ID. */
  public static Instant stringToInstant(String s, String tzId) {
    // The text carries no offset, so the zone supplies one. ZoneId.of throws for an unknown id,
    // and parsing throws DateTimeParseException on a format mismatch.
    Instant t = dateTimeFormatter.withZone(ZoneId.of(tzId))
                             .parse(s, Instant::from);
    log.finest("Converted time '" + s + "' to Instant using timezone '" + tzId + "' = '" + t + "'");
    return t;
  }
  public static ZonedDateTime stringToZdt(String s, String tzId) {
    ZonedDateTime t = dateTimeFormatter.withZone(ZoneId.of(tzId))
                                   .parse(s, ZonedDateTime::from);
    log.finest("Converted time '" + s + "' to ZonedDateTime using timezone '" + tzId + "' = '" + t + "'");
    return t;
  }

  /* Convert BAbsTime to human-readable string */
  public static String absTimeToString(BAbsTime time) {
    return instantToString(Instant.ofEpochMilli(time.getMillis()));
  }

  /* Convert string from human-readable format to BAbsTime, using the provided BTimeZone object. */
  public static BAbsTime stringToAbsTime(String str, BTimeZone tz) {
    // tz.getId() must be an id that ZoneId.of accepts. The result keeps tz for display.
    BAbsTime t = BAbsTime.make(stringToInstant(str, tz.getId()).toEpochMilli(), tz);
    log.finest("Converted time '" + str + "' to AbsTime using timezone '" + tz + "' = '" + t + "'");
    return t;
  }

  private static final Logger log = Logger.getLogger("innon.milesight.dt");

  /**
   * The formatter is immutable and thread-safe, so one static instance is shared. It has no zone
   * of its own.
   */
  private static final DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss");
}
