// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.sys;

public class ServiceNotFoundException extends RuntimeException
{
  public ServiceNotFoundException(String msg) { super(msg); }
}
