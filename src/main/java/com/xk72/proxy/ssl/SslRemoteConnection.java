package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.http.HttpConstants;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.io.LineInputStream;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A RemoteConnection that speaks TLS to the origin, checked against the event's host name with the
 * Java runtime's trusted certificates and the proxy's own CA (CertificateAuthority.getCurrent()),
 * presenting the client certificate the context has for it. Through an upstream proxy it first
 * opens a CONNECT tunnel.
 */
public class SslRemoteConnection extends RemoteConnection {

  /** The event names the first place; each connection goes to the host of the event it is opened for. */
  public SslRemoteConnection(ProxyConnectionContext context, ProxyEvent event) {
    super(context);
  }

  @Override
  protected Socket openSocket(ProxyEvent event, Socket plain) throws IOException {
    // Uses the event's host and port, not an address a filter set, so that CONNECT, SNI and the
    // name check all see the host name.
    String authority = event.getHost() + ":" + event.getPortOrDefault();
    if (context.getUpstreamProxy(event.getHost(), event.getProtocol()) != null) {
      HttpFields connect = new HttpFields();
      connect.setFirstLine(HttpConstants.CONNECT + " " + authority + " HTTP/1.1");
      connect.addField(HttpConstants.HOST, authority);
      String authorization = context.getUpstreamProxyAuthorization(event.getProtocol());
      if (authorization != null) {
        connect.addField(HttpConstants.PROXY_AUTHORIZATION, authorization);
      }
      // The plain socket is already connected to the upstream proxy, which opens the tunnel.
      connect.write(plain.getOutputStream());
      // nothing follows the answer before the TLS handshake starts, so the line reader holds no more
      HttpFields answer = new HttpFields();
      answer.read(new LineInputStream(plain.getInputStream()));
      // Any status but OK fails; connect() then closes the plain socket.
      if (answer.getResponseStatus() != HttpConstants.STATUS_OK) {
        throw new IOException("Upstream proxy refused the tunnel to " + authority + ": " + answer.getFirstLine());
      }
    }
    SSLSocketFactory factory = CertificateAuthority.clientSocketFactory(context.getClientKeyManagers(event));
    // The host name given here is sent by SNI and checked against the certificate. Closing the TLS
    // socket closes the plain one.
    SSLSocket ssl = (SSLSocket) factory.createSocket(plain, event.getHost(), event.getPortOrDefault(), true);
    SSLParameters parameters = ssl.getSSLParameters();
    // HTTPS identification makes the handshake fail unless the certificate names the host.
    parameters.setEndpointIdentificationAlgorithm("HTTPS");
    ssl.setSSLParameters(parameters);
    ssl.startHandshake();
    return ssl;
  }
}
