// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.license;

public class FeatureNotLicensedException extends RuntimeException
{
  public FeatureNotLicensedException(String msg) { super(msg); }
}
