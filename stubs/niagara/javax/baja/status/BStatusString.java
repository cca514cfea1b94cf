// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatusString extends BValue
{
  public BStatusString(String value) { this.value = value; }

  public String getValue() { return value; }

  private final String value;
}
