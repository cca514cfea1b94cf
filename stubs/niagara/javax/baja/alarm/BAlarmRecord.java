// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.alarm;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;

/** One alarm: when it happened and its data (sourceName, toState, msgText, ...). */
public class BAlarmRecord extends BComponent
{
  public static final Property timestamp = newProperty(0, BAbsTime.DEFAULT, null);
  public void setTimestamp(BAbsTime v) { set(timestamp, v, null); }

  public static final Property alarmData = newProperty(0, BFacets.NULL, null);
  public void setAlarmData(BFacets v) { set(alarmData, v, null); }
}
