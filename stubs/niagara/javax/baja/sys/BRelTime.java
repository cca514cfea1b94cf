// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.time.Duration;

/** A duration in milliseconds. */
public final class BRelTime extends BValue
{
  public static BRelTime makeSeconds(int seconds) { return make(seconds * 1000L); }

  public static BRelTime make(long millis) { return new BRelTime(millis); }

  private BRelTime(long millis) { this.millis = millis; }

  public long getMillis() { return millis; }

  @Override
  public String toString() { return Duration.ofMillis(millis).toString(); }

  private final long millis;
}
