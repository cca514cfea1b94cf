/*
 * Abstract Niagara vector base type shared by the cellular and system info components.
 */
package com.obbelix.milesight.info;

import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BVector;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
public abstract class BInfo extends BVector
{
  @Override
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BInfo.class);

  /**
   * Subclasses pass this as the flags of each generated property slot.
   */
  public static final int defaultFlags = 65;
}
