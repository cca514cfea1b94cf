/*
 * Checks the SMS queue of BMilesightRouterService and the SmsSender thread that drains it. The
 * tests cover send order and spacing, the queue limit, clearing, enabling and disabling, a race
 * between queuing and the sender's wait, and that stop() leaves no threads behind. Several tests
 * first point the service at DOWN, where no router answers, so that SMS stay queued. They then
 * switch to the local router's address to let the SMS through.
 */
package com.obbelix.milesight;

import static com.obbelix.milesight.RouterFixture.await;
import static com.obbelix.milesight.RouterFixture.threads;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.milesight.sms.BSmsCache;
import com.obbelix.milesight.sms.BSmsMessage;
import com.obbelix.milesight.utils.SmsSender;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BRelTime;
import javax.baja.timezone.BTimeZone;

import org.junit.jupiter.api.Test;

import router.RouterStandIn;

class SmsSendingTest
{
  /**
   * Passed to threads(), which counts the threads with a frame of this nested class, that is, live
   * sender threads.
   */
  private static final String SENDER = "com.obbelix.milesight.utils.SmsSender$Main";
  private static final String DOWN = "http://127.0.0.1:1";

  @Test
  void queuedSmsReachTheRouterInOrderAndThrottled() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret"))
    {
      // The 400 ms delay is checked below against a bound of 350 ms, leaving 50 ms of slack for
      // timing jitter.
      f.service.setSendSmsIntermessageDelay(BRelTime.make(400));
      f.start();
      f.service.poll();
      await("a poll", () -> !f.service.getLastPollTime().equals(BAbsTime.DEFAULT));

      f.service.sendSms(sms(0, "+4911", "first"));
      // The non-ASCII text checks that the content reaches the router unchanged.
      f.service.sendSms(sms(0, "+4922", "Grüße, 20 €"));
      await("both SMS", () -> f.router.getOutbox().size() == 2);
      List<RouterStandIn.Sms> sent = f.router.getOutbox();
      assertEquals(List.of("first", "Grüße, 20 €"), sent.stream().map(RouterStandIn.Sms::content).collect(Collectors.toList()));
      assertEquals("+4922", sent.get(1).number());
      assertTrue(Duration.between(sent.get(0).time(), sent.get(1).time()).toMillis() >= 350);
      await("an empty queue", () -> f.service.getQueuedSms() == 0);
      // A positive time shows that sending to the router was recorded.
      assertTrue(f.service.getLastSmsSentToRouterTime().getMillis() > 0);
    }
  }

  @Test
  void queueLimitDropsTheOldestAndTheRestIsSentAfterRestart() throws Exception
  {
    try (RouterFixture f = startWithRouterDown())
    {
      // The three SMS get distinct times of 1000, 2000 and 3000 ms, oldest first.
      f.service.sendSms(sms(1000, "+4911", "oldest"));
      f.service.sendSms(sms(2000, "+4911", "middle"));
      f.service.sendSms(sms(3000, "+4911", "newest"));
      assertEquals(3, f.service.getQueuedSms());

      // Lowering the limit below the queue size drops "oldest" at once, as the count right after
      // shows.
      f.service.setMaxSmsQueueSize(2);
      assertEquals(2, f.service.getQueuedSms());
      // After the restart with a working address, the sender resumes and sends the two SMS that
      // were kept, in order.
      f.service.stop();

      f.service.setAddressBase("http://127.0.0.1:" + f.router.getPort());
      f.start();
      await("the queued SMS", () -> f.router.getOutbox().size() == 2);
      assertEquals(List.of("middle", "newest"),
          f.router.getOutbox().stream().map(RouterStandIn.Sms::content).collect(Collectors.toList()));
    }
  }

  @Test
  void clearSmsQueueEmptiesTheQueueAndTheSenderGoesOn() throws Exception
  {
    try (RouterFixture f = startWithRouterDown())
    {
      f.service.sendSms(sms(0, "+4911", "dropped"));
      f.service.sendSms(sms(0, "+4911", "dropped too"));

      f.service.clearSmsQueue();
      assertEquals(0, f.service.getQueuedSms());
      // Both the queued count and the cache itself are empty.
      assertEquals(0, f.service.getSmsCache().size());

      // The address changes while the service runs, with no restart, and the next SMS still goes
      // through.
      f.service.setAddressBase("http://127.0.0.1:" + f.router.getPort());
      f.service.sendSms(sms(0, "+4911", "after clear"));
      await("the SMS after the clear", () -> f.router.getOutbox().size() == 1);
      assertEquals("after clear", f.router.getOutbox().get(0).content());
      // Exactly one sender thread remains after the clear, not a second one.
      await("one sender", () -> threads(SENDER) == 1);
    }
  }

  @Test
  void disabledServiceDropsSmsAndDoesNotPoll() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret"))
    {
      f.service.setPollInterval(BRelTime.make(100));
      f.start();
      f.service.setEnabled(false);
      // The pause lets any poll already under way finish before lastPoll is read.
      Thread.sleep(300);
      BAbsTime lastPoll = f.service.getLastPollTime();
      f.service.sendSms(sms(0, "+4911", "dropped"));
      // While disabled, sendSms drops the SMS instead of queuing it.
      assertEquals(0, f.service.getQueuedSms());
      // 400 ms spans four 100 ms intervals with no poll.
      Thread.sleep(400);
      assertEquals(lastPoll, f.service.getLastPollTime());
      assertTrue(f.router.getOutbox().isEmpty());

      f.service.setEnabled(true);
      await("a poll after enabling", () -> !f.service.getLastPollTime().equals(lastPoll));
    }
  }

  @Test
  void serviceDisabledAtStartSendsSmsOnceEnabled() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret"))
    {
      f.service.setEnabled(false);
      f.start();
      // Enabling after a disabled start must bring the sender into use.
      f.service.setEnabled(true);
      f.service.sendSms(sms(0, "+4911", "after enabling"));
      await("the SMS", () -> f.router.getOutbox().size() == 1);
    }
  }

  @Test
  void smsQueuedRightAfterTheSenderFoundNoneIsSent() throws Exception
  {
    // Tests SmsSender without the service: sent messages go to the list, the cache comes from the
    // lambda, and the other arguments are 10 and null.
    BSmsCache cache = new BSmsCache();
    List<BSmsMessage> sent = new CopyOnWriteArrayList<>();
    Thread queuing = Thread.currentThread();
    AtomicBoolean looked = new AtomicBoolean();
    // The sender's first look at the cache finds it empty; the SMS is queued just after that look,
    // before the sender waits, so its notification reaches no waiting sender.
    SmsSender sender = new SmsSender(sent::add, () -> 10, () ->
    {
      // The test thread, and every sender call after the first, get the real cache. The first
      // sender call queues into the real cache but returns an empty one.
      if (Thread.currentThread() == queuing || looked.getAndSet(true)) return cache;
      cache.add(sms(0, "+4911", "queued meanwhile"));
      return new BSmsCache();
    }, null);
    // init() is called before start().
    sender.init();
    sender.start();
    try
    {
      // Passing requires the sender to find the SMS even though it missed the notification.
      await("the SMS", () -> sent.size() == 1);
    }
    finally
    {
      // Shut down in finally so that a failed await leaves no sender thread running.
      sender.shutdown();
    }
  }

  @Test
  void stopWhileTheSenderWaitsLeavesNoThreads() throws Exception
  {
    try (RouterFixture f = new RouterFixture("secret"))
    {
      // Thirty seconds for both settings keeps the sender waiting after the first SMS and prevents
      // automatic polls during the test.
      f.service.setSendSmsIntermessageDelay(BRelTime.makeSeconds(30));
      f.service.setPollInterval(BRelTime.makeSeconds(30));
      f.start();
      f.service.sendSms(sms(0, "+4911", "sent"));
      f.service.sendSms(sms(0, "+4911", "waiting"));
      await("the first SMS", () -> f.router.getOutbox().size() == 1);
      // The poll is started so that a poll thread may be active when stop() is called.
      f.service.poll();
      Thread.sleep(200);

      f.service.stop();
      await("no sender, worker or poll thread",
          () -> threads(SENDER) + threads("innonMilesight-Worker") + threads("Clock-poll") == 0);
      // stop() leaves the unsent SMS in the cache.
      assertEquals(1, f.service.getSmsCache().size(), "the waiting SMS stays queued");
    }
  }

  /** A started service whose router answers no request, with a short intermessage delay. */
  private static RouterFixture startWithRouterDown() throws Exception
  {
    RouterFixture f = new RouterFixture("secret");
    f.service.setAddressBase(DOWN);
    f.service.setSendSmsIntermessageDelay(BRelTime.make(100));
    return f.start();
  }

  private static BSmsMessage sms(long millis, String number, String content)
  {
    // 0 maps to BAbsTime.DEFAULT; any other value is read as millis in the local zone.
    return BSmsMessage.make(millis == 0 ? BAbsTime.DEFAULT : BAbsTime.make(millis, BTimeZone.getLocal()), number, content, "");
  }
}
