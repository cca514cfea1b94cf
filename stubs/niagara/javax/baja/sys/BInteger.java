// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** The value of an int property. */
public final class BInteger extends BValue
{
  public static BInteger make(int i) { return new BInteger(i); }

  private BInteger(int i) { this.i = i; }

  public int getInt() { return i; }

  private final int i;
}
