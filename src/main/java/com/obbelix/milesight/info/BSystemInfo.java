package com.obbelix.milesight.info;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

///////////////////////////////////////////////////////////////////////////////
// Class
///////////////////////////////////////////////////////////////////////////////

@NiagaraType
@NiagaraProperties({
  // All six values are strings with an empty default, including systemTime and uptime. They are
  // stored as text, so no parsing, time zone or unit conversion applies to them here. Whatever
  // text is set is shown as is. They share BInfo.defaultFlags with the cellular info, so a flag
  // change affects both classes together.
  @NiagaraProperty(
    name = "model",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "serialNo",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "firmwareVersion",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "hardwareVersion",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "systemTime",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "uptime",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  )
})

public class BSystemInfo extends BInfo
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.

  //<editor-fold desc="model property">
  
  /**
  * Slot for the {@code model} property.
  * @see #getModel
  * @see #setModel
  */
  public static final Property model = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code model} property.
  * @see #model
  */
  public String getModel() { return getString(model); }
  
  /**
  * Set the {@code model} property.
  * @see #model
  */
  public void setModel(String v) { setString(model, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="serialNo property">
  
  /**
  * Slot for the {@code serialNo} property.
  * @see #getSerialNo
  * @see #setSerialNo
  */
  public static final Property serialNo = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code serialNo} property.
  * @see #serialNo
  */
  public String getSerialNo() { return getString(serialNo); }
  
  /**
  * Set the {@code serialNo} property.
  * @see #serialNo
  */
  public void setSerialNo(String v) { setString(serialNo, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="firmwareVersion property">
  
  /**
  * Slot for the {@code firmwareVersion} property.
  * @see #getFirmwareVersion
  * @see #setFirmwareVersion
  */
  public static final Property firmwareVersion = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code firmwareVersion} property.
  * @see #firmwareVersion
  */
  public String getFirmwareVersion() { return getString(firmwareVersion); }
  
  /**
  * Set the {@code firmwareVersion} property.
  * @see #firmwareVersion
  */
  public void setFirmwareVersion(String v) { setString(firmwareVersion, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="hardwareVersion property">
  
  /**
  * Slot for the {@code hardwareVersion} property.
  * @see #getHardwareVersion
  * @see #setHardwareVersion
  */
  public static final Property hardwareVersion = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code hardwareVersion} property.
  * @see #hardwareVersion
  */
  public String getHardwareVersion() { return getString(hardwareVersion); }
  
  /**
  * Set the {@code hardwareVersion} property.
  * @see #hardwareVersion
  */
  public void setHardwareVersion(String v) { setString(hardwareVersion, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="systemTime property">
  
  /**
  * Slot for the {@code systemTime} property.
  * @see #getSystemTime
  * @see #setSystemTime
  */
  public static final Property systemTime = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code systemTime} property.
  * @see #systemTime
  */
  public String getSystemTime() { return getString(systemTime); }
  
  /**
  * Set the {@code systemTime} property.
  * @see #systemTime
  */
  public void setSystemTime(String v) { setString(systemTime, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="uptime property">
  
  /**
  * Slot for the {@code uptime} property.
  * @see #getUptime
  * @see #setUptime
  */
  public static final Property uptime = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code uptime} property.
  * @see #uptime
  */
  public String getUptime() { return getString(uptime); }
  
  /**
  * Set the {@code uptime} property.
  * @see #uptime
  */
  public void setUptime(String v) { setString(uptime, v, null); }
  
  //</editor-fold>

  @Override
  public Type getType() { return TYPE; }

  // TYPE is built from the annotations above; regeneration rewrites this block.
  public static final Type TYPE = Sys.loadType(BSystemInfo.class);


/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/
}
