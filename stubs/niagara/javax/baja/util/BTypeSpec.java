// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A type named by its spec, "module:Name", resolved through the modules' type lists. */
public final class BTypeSpec extends BValue
{
  public static BTypeSpec make(String spec) { return new BTypeSpec(spec); }

  private BTypeSpec(String spec) { this.spec = spec; }

  public Type getResolvedType() { return Sys.getType(spec); }

  public BObject getInstance() { return getResolvedType().getInstance(); }

  private final String spec;
}
