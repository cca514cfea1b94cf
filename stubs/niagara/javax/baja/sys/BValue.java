// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** A value that can be stored in a slot; simple values are immutable, so a copy is the value itself. */
public class BValue extends BObject
{
  public BValue newCopy(boolean exact) { return this; }
}
