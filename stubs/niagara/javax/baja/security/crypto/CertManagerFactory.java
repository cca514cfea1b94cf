// Stand-in for the Niagara framework that hosts this module: only what the module uses.
package javax.baja.security.crypto;

import javax.baja.nre.security.ClientTlsParameters;
import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

/** The station's certificate manager; this stand-in hands out the JVM's default TLS socket factory. */
public final class CertManagerFactory
{
  public static CertManagerFactory getInstance() { return new CertManagerFactory(); }

  public SocketFactory getClientSocketFactory(ClientTlsParameters parameters) { return SSLSocketFactory.getDefault(); }
}
