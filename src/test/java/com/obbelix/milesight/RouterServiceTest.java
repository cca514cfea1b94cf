/*
 * Drives BMilesightRouterService against the local router that RouterFixture runs for user "admin"
 * and password "secret". It checks what polls, SMS sending, reboot, reset and login leave in the
 * service's properties. Results are never read straight after poll() or sendSms(): each test first
 * awaits a visible change, such as getLastPollTime() leaving BAbsTime.DEFAULT, the router's outbox
 * growing or its boot time moving. The last test skips the service and calls RouterRequestHandler
 * with its own HTTP client to check how the inbox query filters.
 */
package com.obbelix.milesight;

import static com.obbelix.milesight.RouterFixture.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.milesight.sms.BSmsMessage;
import com.obbelix.milesight.utils.RouterRequestHandler;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;

import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.json.JSONArray;
import org.junit.jupiter.api.Test;

class RouterServiceTest
{
  @Test
  void pollFillsStatusAndAddsOnlyNewMessages() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret").start())
    {
      f.router.receive("+4911", "first");
      // Message times travel as text with whole seconds (see the formats in UtilsTest), so pausing
      // over one second gives "second" a strictly later time than "first".
      Thread.sleep(1100);
      f.router.receive("+4922", "second");
      // The await on the router's outbox makes sure the SMS has left the queue before the poll
      // reads the router's outbox.
      f.service.sendSms(BSmsMessage.make(BAbsTime.DEFAULT, "+4933", "out", ""));
      await("the SMS sent", () -> f.router.getOutbox().size() == 1);

      f.service.poll();
      // BAbsTime.DEFAULT is millis 0, so any other value means a poll has completed.
      await("a poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));
      assertEquals("UR32", f.service.getSystem().getModel());
      assertEquals("6216A1234567", f.service.getSystem().getSerialNo());
      assertEquals("32.3.0.7", f.service.getSystem().getFirmwareVersion());
      assertEquals("V1.2", f.service.getSystem().getHardwareVersion());
      // The uptime is checked only for its "PT" prefix, the ISO-8601 duration form, because its
      // exact value keeps changing.
      assertTrue(f.service.getSystem().getUptime().startsWith("PT"), f.service.getSystem().getUptime());
      assertEquals("Ready", f.service.getCellular().getModemStatus());
      assertEquals("24asu (-65dBm)", f.service.getCellular().getSignalLevel());
      assertEquals("Connected", f.service.getCellular().getNetworkStatus());
      // Both inbox messages appear oldest first, and the outbox holds just the one SMS sent above.
      assertEquals(List.of("first", "second"), contents(f.service.getSmsInbox().getMessages()));
      assertEquals(List.of("out"), contents(f.service.getSmsOutbox().getMessages()));
      assertEquals("+4922", f.service.getLastSmsReceived().getNumber());
      assertEquals("second", f.service.getLastSmsReceived().getContent());
      assertEquals("out", f.service.getLastSmsSent().getContent());

      // The saved time lets the await below notice the second poll; the pause keeps "third" a
      // whole second after "second".
      BAbsTime firstPoll = f.service.getLastPollTime();
      Thread.sleep(1100);
      f.router.receive("+4911", "third");
      f.service.poll();
      await("a second poll", () -> !f.service.getLastPollTime().equals(firstPoll));
      // The second poll appends only "third", so messages already seen in the first poll are not
      // added again.
      assertEquals(List.of("first", "second", "third"), contents(f.service.getSmsInbox().getMessages()));
      assertEquals("third", f.service.getLastSmsReceived().getContent());
    }
  }

  @Test
  void messageTimesAreReadInTheRoutersZone() throws Exception
  {
    // TimeZone.setDefault changes the whole JVM, so the station's zone is saved here and restored
    // in finally for later tests.
    TimeZone stationZone = TimeZone.getDefault();
    try (RouterFixture f = new RouterFixture("secret").start())
    {
      // Truncated to seconds because the message time comes back in whole seconds; without this, a
      // message received in the same second could read as earlier than the bound.
      Instant received = Instant.now().truncatedTo(ChronoUnit.SECONDS);
      f.router.receive("+4911", "in");
      // Kiritimati is fourteen hours ahead of UTC. If the router's time text were read in the
      // station's default zone, the parsed time would land hours outside the window checked below.
      TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
      f.service.poll();
      await("a poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));
      long time = f.service.getLastSmsReceived().getTime().getMillis();
      // The parsed time must lie between the moment just before receiving and now.
      assertTrue(time >= received.toEpochMilli() && time <= System.currentTimeMillis(), f.service.getLastSmsReceived().toString());
    }
    finally
    {
      TimeZone.setDefault(stationZone);
    }
  }

  @Test
  void servicePollsByItselfAfterStart() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret"))
    {
      // LicenseManager refuses every feature, yet the service below still starts and polls.
      assertThrows(FeatureNotLicensedException.class, f.service::getLicenseFeature);
      // A 200 ms interval lets the automatic poll happen well within await's 10 s limit.
      f.service.setPollInterval(BRelTime.make(200));
      f.start();
      await("an automatic poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));
    }
  }

  @Test
  void wrongPasswordFaultsAndRebootedRouterIsLoggedIntoAgain() throws Exception
  {
    try (RouterFixture f = new RouterFixture("wrong").start())
    {
      // With the wrong password, the poll only sets a fault cause: system data and the last poll
      // time keep their defaults.
      f.service.poll();
      await("a fault", () -> !f.service.getFaultCause().isEmpty());
      assertTrue(f.service.getFaultCause().contains("Failed to login"), f.service.getFaultCause());
      assertEquals("", f.service.getSystem().getModel());
      assertEquals(BAbsTime.DEFAULT, f.service.getLastPollTime());
    }
    try (RouterFixture f = new RouterFixture("secret").start())
    {
      f.service.poll();
      await("a poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));
      BAbsTime firstPoll = f.service.getLastPollTime();
      // The reboot happens between two polls. The empty fault cause afterwards shows that the
      // second poll logged in again rather than failing.
      f.router.reboot();
      Thread.sleep(10);
      f.service.poll();
      await("a poll after the reboot", () -> !f.service.getLastPollTime().equals(firstPoll));
      assertEquals("", f.service.getFaultCause());
    }
  }

  @Test
  void rebootReachesTheRouter() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret").start())
    {
      Instant booted = f.router.getBootTime();
      // isAfter needs a strictly later boot time, and the 10 ms pause guards against a coarse
      // clock returning the same instant.
      Thread.sleep(10);
      f.service.reboot();
      await("the reboot", () -> f.router.getBootTime().isAfter(booted));
    }
  }

  @Test
  void resetClearsPolledDataAndKeepsPollLimit() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret").start())
    {
      f.router.receive("+4911", "in");
      // The poll limit is configuration: it is set before the poll and must survive reset().
      f.service.getSmsInbox().setPollLimit(5);
      f.service.poll();
      await("a poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));

      // The assertions follow reset() with no await, so the clearing must be done by the time
      // reset() returns.
      f.service.reset();
      assertEquals("", f.service.getSystem().getModel());
      assertEquals("", f.service.getCellular().getModemStatus());
      assertTrue(f.service.getSmsInbox().getMessages().isEmpty());
      assertEquals("", f.service.getLastSmsReceived().getContent());
      assertEquals(BAbsTime.DEFAULT, f.service.getLastPollTime());
      assertEquals(5, f.service.getSmsInbox().getPollLimit());
    }
  }

  @Test
  void inboxRequestFiltersByDateRangeAndSender() throws Exception
  {
    // The fixture is never started here, because the handler talks to the router on its own.
    try (RouterFixture f = new RouterFixture("secret"); CloseableHttpClient client = HttpClients.createDefault())
    {
      // The handler gets suppliers for the base address, the HTTP client, the credentials and a
      // long value.
      RouterRequestHandler handler = new RouterRequestHandler(
          () -> "http://127.0.0.1:" + f.router.getPort(), () -> client,
          () -> new RouterRequestHandler.Credentials()
          {
            @Override public String getUsername() { return "admin"; }
            @Override public String getPassword() { return "secret"; }
          },
          () -> 5000L);
      // Logs in before receiving and querying.
      handler.sendLoginRequest();
      f.router.receive("+4911", "before");
      // The pause puts "before" at least a second ahead of start, so the range below excludes it.
      Thread.sleep(1100);
      Instant start = Instant.now();
      f.router.receive("+4911", "match");
      f.router.receive("+4922", "other sender");

      // The range from start to 60 s later together with sender "+4911" leaves only "match":
      // "before" is too early and "other sender" has another number.
      JSONArray get = handler.requestSmsInbox(start, start.plusSeconds(60), "+4911", 0, 10).getJSONArray("get");
      assertEquals(1, get.length());
      assertEquals("match", get.getJSONObject(0).getJSONObject("value").getString("content"));
      // A range that begins 60 s ahead, with null end and null sender, matches nothing received so
      // far.
      assertEquals(0, handler.requestSmsInbox(start.plusSeconds(60), null, null, 0, 10).getJSONArray("get").length());
    }
  }

  private static List<String> contents(List<BSmsMessage> messages)
  {
    // Reduces messages to their contents so whole lists can be compared in order.
    return messages.stream().map(BSmsMessage::getContent).collect(Collectors.toList());
  }
}
