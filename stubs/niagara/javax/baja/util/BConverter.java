// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.Context;

/** Converts a value of one type to another, as a conversion link does. */
public abstract class BConverter extends BObject
{
  public abstract BObject convert(BObject from, BObject to, Context cx);
}
