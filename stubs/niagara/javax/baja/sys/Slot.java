// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** A named member of a component type, or a dynamic property of one instance. */
public abstract class Slot
{
  public String getName() { return name; }

  @Override
  public String toString() { return name; }

  String name;
}
