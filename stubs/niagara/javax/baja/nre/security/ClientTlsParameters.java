// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.nre.security;

public final class ClientTlsParameters
{
  public static final ClientTlsParameters DEFAULT = new ClientTlsParameters();
}
