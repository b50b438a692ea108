package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.http.RemoteConnection;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A RemoteConnection that speaks TLS to the origin, checked against the event's host name with the
 * Java runtime's trusted certificates.
 */
public class SslRemoteConnection extends RemoteConnection {

  private final ProxyEvent event;

  public SslRemoteConnection(ProxyConnectionContext context, ProxyEvent event) {
    super(context);
    this.event = event;
  }

  @Override
  protected Socket openSocket(ProxyEvent connectingEvent, Socket plain) throws IOException {
    SSLSocketFactory factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
    SSLSocket ssl = (SSLSocket) factory.createSocket(plain, event.getHost(), event.getPortOrDefault(), true);
    SSLParameters parameters = ssl.getSSLParameters();
    parameters.setEndpointIdentificationAlgorithm("HTTPS");
    ssl.setSSLParameters(parameters);
    ssl.startHandshake();
    return ssl;
  }
}
