// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

import java.util.List;

/** The type of a BObject class: its type spec name and the frozen properties of its instances. */
public final class Type
{
  Type(Class<?> cls, String spec, List<Property> properties)
  {
    this.cls = cls;
    this.spec = spec;
    this.properties = properties;
  }

  public boolean is(Type t) { return t.cls.isAssignableFrom(cls); }

  public BObject getInstance()
  {
    try
    {
      return (BObject)cls.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new IllegalStateException("Cannot create an instance of " + spec, e);
    }
  }

  @Override
  public String toString() { return spec; }

  private final Class<?> cls;
  private final String spec;
  final List<Property> properties;
}
