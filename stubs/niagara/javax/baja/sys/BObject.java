// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/** Root of the Niagara object model. */
public class BObject
{
  public Type getType() { return Sys.loadType(getClass()); }

  public <T> T as(Class<T> cls) { return cls.cast(this); }

  public String toString(Context cx) { return toString(); }
}
