// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.timezone.BTimeZone;

/** The station clock: the current time, monotonic ticks and periodic action schedules. */
public final class Clock
{
  private Clock() { }

  public static BAbsTime time() { return BAbsTime.make(System.currentTimeMillis(), BTimeZone.getLocal()); }

  /** Milliseconds of a monotonic clock. */
  public static long ticks() { return System.nanoTime() / 1_000_000L; }

  /** Invokes the action on the component every interval, on a daemon timer, until the ticket is cancelled. */
  public static Ticket schedulePeriodically(BComponent component, BRelTime interval, Action action, BValue arg)
  {
    Timer timer = new Timer("Clock-" + action.getName(), true);
    timer.scheduleAtFixedRate(new TimerTask()
    {
      @Override
      public void run()
      {
        try
        {
          component.invoke(action, arg, null);
        }
        catch (RuntimeException e)
        {
          Logger.getLogger("sys.clock").log(Level.WARNING, "Scheduled " + action + " failed", e);
        }
      }
    }, interval.getMillis(), interval.getMillis());
    return timer::cancel;
  }

  public interface Ticket
  {
    void cancel();
  }
}
