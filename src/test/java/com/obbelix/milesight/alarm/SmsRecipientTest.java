/*
 * Hands an alarm record to BSmsRecipient and checks that the router receives one SMS per recipient
 * line, all with the same formatted text.
 */
package com.obbelix.milesight.alarm;

import static com.obbelix.milesight.RouterFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.milesight.RouterFixture;

import java.util.List;
import java.util.stream.Collectors;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;

import org.junit.jupiter.api.Test;

import router.RouterStandIn;

class SmsRecipientTest
{
  @Test
  void alarmBecomesOneSmsPerRecipientLine() throws Exception
  {
    BSmsRecipient recipient = new BSmsRecipient();
    // Recipients are separated by newlines, and the SMS follow their order.
    recipient.setRecipients("+4911\n+4922");
    BAlarmRecord record = new BAlarmRecord();
    record.setTimestamp(Clock.time());
    // The facets nest so that sourceName, toState and msgText all sit in one BFacets.
    record.setAlarmData(BFacets.make(BFacets.make("sourceName", "AHU-1"),
        BFacets.make(BFacets.make("toState", "Offnormal"), BFacets.make("msgText", "Supply air too hot"))));

    try (RouterFixture f = new RouterFixture("secret"))
    {
      f.service.setSendSmsIntermessageDelay(BRelTime.make(50));
      f.start();
      recipient.handleAlarm(record);
      await("two SMS", () -> f.router.getOutbox().size() == 2);
      List<RouterStandIn.Sms> sent = f.router.getOutbox();
      assertEquals(List.of("+4911", "+4922"), sent.stream().map(RouterStandIn.Sms::number).collect(Collectors.toList()));
      String text = sent.get(0).content();
      // The text must contain no "%" left from the format, and the labels must be padded to the
      // same column.
      assertTrue(!text.contains("%") && text.contains("Source:    AHU-1") && text.contains("State:     Offnormal")
                 && text.contains("Message:   Supply air too hot"), text);
      assertEquals(text, sent.get(1).content());
    }
    // This runs after the fixture has closed and its service has stopped; the test needs only that
    // no exception escapes.
    recipient.handleAlarm(record);
  }
}
