// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.alarm;

import javax.baja.sys.BComponent;

/** A component that the alarm service hands each alarm record to. */
public abstract class BAlarmRecipient extends BComponent
{
  public abstract void handleAlarm(BAlarmRecord record);
}
