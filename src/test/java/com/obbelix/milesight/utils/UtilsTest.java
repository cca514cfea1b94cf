/*
 * Checks that DateTimeUtils reads date-time text in a named zone and writes it in the system zone,
 * and that the JavaUtil helpers search, unwind and describe a chain of exception causes.
 */
package com.obbelix.milesight.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;

import javax.baja.sys.BAbsTime;
import javax.baja.timezone.BTimeZone;

import org.junit.jupiter.api.Test;

class UtilsTest
{
  @Test
  void dateTimeTextIsReadInTheNamedZoneAndWrittenInTheLocalOne()
  {
    // Berlin is two hours ahead of UTC in summer, so 12:30 local reads as 10:30Z.
    assertEquals(Instant.parse("2026-07-01T10:30:00Z"), DateTimeUtils.stringToInstant("2026-07-01 12:30:00", "Europe/Berlin"));
    BAbsTime t = DateTimeUtils.stringToAbsTime("2026-01-15 08:00:05", BTimeZone.getTimeZone("America/New_York"));
    // New York is five hours behind UTC in winter, so 08:00:05 local is 13:00:05Z.
    assertEquals(Instant.parse("2026-01-15T13:00:05Z").toEpochMilli(), t.getMillis());

    String local = DateTimeUtils.instantToString(Instant.parse("2026-01-15T13:00:05Z"));
    // The text is written in the system zone, so reading it back in that zone returns the same
    // instant.
    assertEquals(Instant.parse("2026-01-15T13:00:05Z"), DateTimeUtils.stringToInstant(local, ZoneId.systemDefault().getId()));
    assertEquals(local, DateTimeUtils.absTimeToString(t));
  }

  @Test
  void exceptionHelpersWalkTheCauseChain()
  {
    Throwable root = new FileNotFoundException("missing");
    Throwable chain = new RuntimeException("outer", root);

    // FileNotFoundException is a subclass of IOException and sits in the cause, so the search
    // finds it.
    assertTrue(JavaUtil.exceptionChainContains(chain, IOException.class));
    assertFalse(JavaUtil.exceptionChainContains(new RuntimeException(), IllegalStateException.class));
    assertSame(root, JavaUtil.findRootCause(chain));
    // Each link of the chain appears as simple class name and message, joined by "; " after the
    // "poll: " prefix.
    assertEquals("poll: RuntimeException: outer; FileNotFoundException: missing", JavaUtil.makeExceptionMessage("poll", chain));
  }
}
