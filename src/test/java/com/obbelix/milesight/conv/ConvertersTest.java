/*
 * Round-trips a BSmsMessage through its converters, first to BString and back, then to
 * BStatusString and back, and compares the results with equivalent(). It also checks that
 * malformed JSON throws and that the display text fits on one line.
 */
package com.obbelix.milesight.conv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.milesight.sms.BSmsMessage;

import javax.baja.status.BStatusString;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BString;
import javax.baja.timezone.BTimeZone;

import org.json.JSONException;
import org.junit.jupiter.api.Test;

class ConvertersTest
{
  /**
   * The newline in the content exercises escaping in the JSON and line joining in the display
   * text.
   */
  private final BSmsMessage message =
      BSmsMessage.make(BAbsTime.make(1_765_000_000_000L, BTimeZone.getLocal()), "+4911", "line 1\nline 2", "sent");

  @Test
  void stringAndStatusStringJsonComeBackAsTheSameMessage()
  {
    BString string = (BString)new BSmsMessageToString().convert(message, null, null);
    BSmsMessage fromString = new BSmsMessage();
    // convert fills in and returns the target object that was passed to it.
    assertEquals(fromString, new BStringToSmsMessage().convert(string, fromString, null));
    assertTrue(message.equivalent(fromString), string.getString());

    BStatusString status = (BStatusString)new BSmsMessageToStatusString().convert(message, null, null);
    BSmsMessage fromStatus = new BSmsMessage();
    new BStatusStringToSmsMessage().convert(status, fromStatus, null);
    assertTrue(message.equivalent(fromStatus), status.getValue());
  }

  @Test
  void malformedJsonThrows()
  {
    // The truncated JSON makes the JSONException propagate out of convert.
    assertThrows(JSONException.class, () -> new BStringToSmsMessage().convert(BString.make("{\"from\":"), new BSmsMessage(), null));
  }

  @Test
  void displayTextIsOneLine()
  {
    BString text = (BString)new BSmsMessageToStringConv().convert(message, null, null);
    assertEquals(message.getTime().toString(null) + ": +4911: sent: line 1line 2", text.getString());
  }
}
