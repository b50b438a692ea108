package com.xk72.charles.tools;

import com.xk72.proxy.ssl.CertificateAuthority;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/**
 * Map Local's server for https requests: answers TLS with a certificate from the proxy's CA, then
 * serves the file.
 */
class MapLocalSslServer extends MapLocalServer {
  /** The requested host, which the certificate names when the client sends no server name (an IP address). */
  private final String host;

  MapLocalSslServer(File file, String host) throws IOException {
    super(file);
    this.host = host;
  }

  @Override
  protected void serveFile(Socket socket) throws IOException {
    // Wraps the accepted socket in TLS before the file is served. The stored host lets the
    // certificate name it when the client sends no server name.
    super.serveFile(CertificateAuthority.getCurrent().accept(socket, null, host));
  }
}
