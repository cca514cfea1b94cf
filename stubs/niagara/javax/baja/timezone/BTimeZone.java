// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.timezone;

import java.time.DateTimeException;
import java.time.ZoneId;

import javax.baja.sys.BValue;

/** A time zone, by its java.time zone id. */
public final class BTimeZone extends BValue
{
  /** The zone with this id, or null for an unknown id. */
  public static BTimeZone getTimeZone(String id)
  {
    try
    {
      return new BTimeZone(ZoneId.of(id).getId());
    }
    catch (DateTimeException e)
    {
      return null;
    }
  }

  /** The station's zone, which is the JVM's default zone. */
  public static BTimeZone getLocal() { return new BTimeZone(ZoneId.systemDefault().getId()); }

  private BTimeZone(String id) { this.id = id; }

  public String getId() { return id; }

  @Override
  public String toString() { return id; }

  private final String id;
}
