package com.obbelix.milesight;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelix.milesight.example.Station;

import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import router.RouterStandIn;

/**
 * The router stand-in on a free loopback port, user "admin", password "secret", and a service that
 * the example station builds for it. Tests begin behind the licence check: start() is the host's
 * start of the component tree.
 */
public final class RouterFixture implements AutoCloseable
{
  public final RouterStandIn router = RouterStandIn.start(0, "admin", "secret");
  public final BMilesightRouterService service;

  public RouterFixture(String password) throws IOException
  {
    service = Station.create("http://127.0.0.1:" + router.getPort(), "admin", password);
  }

  public RouterFixture start() throws Exception
  {
    service.start();
    return this;
  }

  @Override
  public void close() throws Exception
  {
    if (service.isRunning()) service.stop();
    router.stop();
  }

  /** Threads whose name starts with marker, or that run a method of the class named marker. */
  public static long threads(String marker)
  {
    return Thread.getAllStackTraces().entrySet().stream()
        .filter(e -> e.getKey().getName().startsWith(marker)
                     || Arrays.stream(e.getValue()).anyMatch(frame -> frame.getClassName().equals(marker)))
        .count();
  }

  public static void await(String what, BooleanSupplier condition) throws InterruptedException
  {
    long end = System.currentTimeMillis() + 10_000;
    while (!condition.getAsBoolean())
    {
      assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
      Thread.sleep(20);
    }
  }
}
