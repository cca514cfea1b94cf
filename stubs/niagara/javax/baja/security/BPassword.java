// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.security;

import javax.baja.sys.BValue;

public final class BPassword extends BValue
{
  public static final BPassword DEFAULT = make("");

  public static BPassword make(String value) { return new BPassword(value); }

  private BPassword(String value) { this.value = value; }

  public String getValue() { return value; }

  private final String value;
}
