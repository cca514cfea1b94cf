// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

/**
 * A station service: registered with Sys while it runs, with an enabled state and a config status
 * (ok, fault with a cause, or fatal fault, which configOk does not clear).
 */
public abstract class BAbstractService extends BComponent
{
  public abstract Type[] getServiceTypes();

  public void serviceStarted() throws Exception { }

  public void serviceStopped() throws Exception { }

  @Override
  public void started() throws Exception
  {
    super.started();
    Sys.addService(this);
    serviceStarted();
  }

  @Override
  public void stopped() throws Exception
  {
    super.stopped();
    serviceStopped();
    Sys.removeService(this);
  }

  /** Called when the service is enabled while running. */
  public void enabled() { }

  /** Called when the service is disabled while running. */
  public void disabled() { }

  public boolean getEnabled() { return enabled; }

  public final boolean isDisabled() { return !enabled; }

  public void setEnabled(boolean v)
  {
    boolean was = enabled;
    enabled = v;
    if (isRunning() && was != v)
    {
      if (v) enabled(); else disabled();
    }
  }

  public final void configOk() { if (!fatal) faultCause = ""; }

  public final void configFail(String cause) { if (!fatal) faultCause = cause; }

  public final void configFatal(String cause)
  {
    fatal = true;
    faultCause = cause;
  }

  public final boolean isFatalFault() { return fatal; }

  /** Empty while the config is ok. */
  public final String getFaultCause() { return faultCause; }

  private volatile boolean enabled = true;
  private volatile boolean fatal;
  private volatile String faultCause = "";
}
