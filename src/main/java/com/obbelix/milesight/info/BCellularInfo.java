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
  // All three cellular values are plain strings that default to empty, so a value never read from
  // the router shows as an empty string. They share BInfo.defaultFlags, so a change there changes
  // how every info property is flagged. Setters pass a null context, so changes go through the
  // normal property-change path.
  @NiagaraProperty(
    name = "modemStatus",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "signalLevel",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  ),
  @NiagaraProperty(
    name = "networkStatus",
    type = "String",
    defaultValue = "",
    flags = BInfo.defaultFlags
  )
})

public class BCellularInfo extends BInfo
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.

  //<editor-fold desc="modemStatus property">
  
  /**
  * Slot for the {@code modemStatus} property.
  * @see #getModemStatus
  * @see #setModemStatus
  */
  public static final Property modemStatus = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code modemStatus} property.
  * @see #modemStatus
  */
  public String getModemStatus() { return getString(modemStatus); }
  
  /**
  * Set the {@code modemStatus} property.
  * @see #modemStatus
  */
  public void setModemStatus(String v) { setString(modemStatus, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="signalLevel property">
  
  /**
  * Slot for the {@code signalLevel} property.
  * @see #getSignalLevel
  * @see #setSignalLevel
  */
  public static final Property signalLevel = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code signalLevel} property.
  * @see #signalLevel
  */
  public String getSignalLevel() { return getString(signalLevel); }
  
  /**
  * Set the {@code signalLevel} property.
  * @see #signalLevel
  */
  public void setSignalLevel(String v) { setString(signalLevel, v, null); }
  
  //</editor-fold>

  //<editor-fold desc="networkStatus property">
  
  /**
  * Slot for the {@code networkStatus} property.
  * @see #getNetworkStatus
  * @see #setNetworkStatus
  */
  public static final Property networkStatus = newProperty(defaultFlags, "", null);
  
  /**
  * Get the {@code networkStatus} property.
  * @see #networkStatus
  */
  public String getNetworkStatus() { return getString(networkStatus); }
  
  /**
  * Set the {@code networkStatus} property.
  * @see #networkStatus
  */
  public void setNetworkStatus(String v) { setString(networkStatus, v, null); }
  
  //</editor-fold>

  @Override
  public Type getType() { return TYPE; }

  // TYPE is built from the annotations above, and this generated block is rewritten on
  // regeneration, so new properties belong in the annotation list.
  public static final Type TYPE = Sys.loadType(BCellularInfo.class);

/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/
}
