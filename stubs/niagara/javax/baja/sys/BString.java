// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

public final class BString extends BValue
{
  public static BString make(String s) { return new BString(s); }

  private BString(String s) { this.s = s; }

  public String getString() { return s; }

  @Override
  public String toString() { return s; }

  public static final Type TYPE = Sys.loadType(BString.class);

  private final String s;
}
