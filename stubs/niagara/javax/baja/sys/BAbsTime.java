// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import javax.baja.timezone.BTimeZone;

/** A point in time in milliseconds since the epoch, shown in its time zone; equal by millis. */
public final class BAbsTime extends BValue implements Comparable<BAbsTime>
{
  public static final BAbsTime DEFAULT = make(0, BTimeZone.getTimeZone("UTC"));

  public static BAbsTime make(long millis, BTimeZone tz) { return new BAbsTime(millis, tz); }

  private BAbsTime(long millis, BTimeZone tz)
  {
    this.millis = millis;
    this.tz = tz;
  }

  public long getMillis() { return millis; }

  @Override
  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }

  @Override
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis; }

  @Override
  public int hashCode() { return Long.hashCode(millis); }

  @Override
  public String toString() { return FORMAT.format(Instant.ofEpochMilli(millis).atZone(ZoneId.of(tz.getId()))); }

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd-MMM-uu HH:mm:ss z", Locale.ENGLISH);

  private final long millis;
  private final BTimeZone tz;
}
