package com.obbelix.milesight.info;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Concrete outbox; pollLimit and time-sorted getMessages are inherited unchanged from BSmsBox.
 */
@NiagaraType
public class BSmsOutbox extends BSmsBox
{
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
// You are free to edit this code, but any changes
// will be replaced the next time this code is generated.
  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BSmsOutbox.class);
/*- ------------ END BAJA AUTO GENERATED CODE -------------- -*/
}
