// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

public final class Property extends Slot
{
  Property(BValue defaultValue, boolean frozen)
  {
    this.defaultValue = defaultValue;
    this.frozen = frozen;
  }

  /** Frozen properties are declared by a class; the others were added to one instance. */
  public boolean isFrozen() { return frozen; }

  public Type getType() { return defaultValue.getType(); }

  public BValue getDefaultValue() { return defaultValue; }

  private final BValue defaultValue;
  private final boolean frozen;
}
