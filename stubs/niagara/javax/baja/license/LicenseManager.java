// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.license;

/** The station's licence manager. This stand-in holds no licence, so it refuses every feature. */
public final class LicenseManager
{
  public static final LicenseManager INSTANCE = new LicenseManager();

  private LicenseManager() { }

  public Feature getFeature(String vendor, String feature)
  {
    throw new FeatureNotLicensedException(vendor + ":" + feature + " is not licensed");
  }
}
