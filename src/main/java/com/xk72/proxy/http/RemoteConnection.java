package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.Throttle;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * The connection from the proxy to the remote server: the upstream proxy when the context names one
 * for the event (a SOCKS upstream carries the connection to the server), else the event's remote address and port when a filter set them, else its host and
 * port. A released connection serves the next request to the same place.
 */
public class RemoteConnection {

  /**
   * Bounds only the TCP connect, at 30 * 1000 = 30000 ms. No read timeout is set here.
   */
  private static final int CONNECT_TIMEOUT_MILLIS = 30 * 1000;

  protected ProxyConnectionContext context;

  private Socket socket;
  private LineInputStream in;
  private OutputStream out;
  private String target;
  private boolean released;

  public RemoteConnection(ProxyConnectionContext context) {
    this.context = context;
  }

  private String targetOf(ProxyEvent event) {
    String host = event.getRemoteAddress() != null ? event.getRemoteAddress().getHostAddress() : event.getHost();
    InetSocketAddress upstream = context.getUpstreamProxy(event.getHost(), event.getProtocol());
    return host + ":" + portOf(event) + (upstream != null ? " via " + upstream : "");
  }

  private static int portOf(ProxyEvent event) {
    // A remote port above 0 means a filter set one; 0 or less falls back to getPortOrDefault().
    return event.getRemotePort() > 0 ? event.getRemotePort() : event.getPortOrDefault();
  }

  /** Opens a new connection for the event, closing any open one. */
  public void connect(ProxyEvent event) throws ProxyException, IOException {
    // Closing first means a failed connect leaves no connection, so isConnected() is false
    // afterwards.
    close();
    String newTarget = targetOf(event);
    InetSocketAddress upstream = context.getUpstreamProxy(event.getHost(), event.getProtocol());
    InetAddress address = event.getRemoteAddress();
    int port = portOf(event);
    // SOCKS is looked up only when no HTTP upstream is named for the protocol.
    InetSocketAddress socks = upstream == null ? context.getUpstreamProxy(event.getHost(), "socks") : null;
    if (upstream != null) {
      address = InetAddress.getByName(upstream.getHostString());
      port = upstream.getPort();
    } else if (address == null && socks == null) {
      context.fireResolvingRemote(event);
      address = InetAddress.getByName(event.getHost());
      event.setRemoteAddress(address);
    }
    context.fireConnectingToRemote(event);
    Socket plain = socks != null ? new Socket(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(socks.getHostString(), socks.getPort()))) : new Socket();
    try {
      plain.connect(address != null ? new InetSocketAddress(address, port) : InetSocketAddress.createUnresolved(event.getHost(), port), CONNECT_TIMEOUT_MILLIS);
      // On failure the plain socket is closed here, since no field holds it yet.
      socket = openSocket(event, plain);
    } catch (IOException e) {
      plain.close();
      throw e;
    }
    Throttle throttle = context.newThrottle(event);
    in = new LineInputStream(throttle != null ? throttle.input(socket.getInputStream()) : socket.getInputStream());
    out = new BufferedOutputStream(throttle != null ? throttle.output(socket.getOutputStream()) : socket.getOutputStream());
    // The target is recorded only after the streams are set up, so a failed connect never matches
    // for reuse.
    target = newTarget;
    released = false;
    context.fireConnectedToRemote(event);
  }

  /** The socket the exchange talks over, made from the connected plain socket. */
  protected Socket openSocket(ProxyEvent event, Socket plain) throws IOException {
    return plain;
  }

  /** Makes the connection ready for the event: reuses a released one to the same place, else connects. */
  public void handle(ProxyEvent event) throws ProxyException, IOException {
    if (isConnected()) {
      handleConnected(event);
    } else {
      connect(event);
    }
  }

  public void handleConnected(ProxyEvent event) throws ProxyException, IOException {
    // A connection is reused only when it was released and goes to the same target; otherwise
    // connect() closes it and opens a new one.
    if (released && targetOf(event).equals(target)) {
      released = false;
      // Through an upstream the socket's address would be the proxy's, so it is only copied for a
      // direct connection.
      if (event.getRemoteAddress() == null && context.getUpstreamProxy(event.getHost(), event.getProtocol()) == null) {
        event.setRemoteAddress(socket.getInetAddress());
      }
      context.fireConnectedToRemote(event);
    } else {
      connect(event);
    }
  }

  public boolean isConnected() {
    return socket != null && !socket.isClosed();
  }

  public Socket getSocket() {
    return socket;
  }

  public LineInputStream getInputStream() {
    return in;
  }

  public OutputStream getOutputStream() {
    return out;
  }

  /** The exchange on this connection is over and the server keeps it open for another. */
  public void release() {
    released = true;
  }

  public void close() throws IOException {
    // The fields are cleared before closing, so the connection counts as closed even if close()
    // throws.
    Socket s = socket;
    socket = null;
    in = null;
    out = null;
    released = false;
    if (s != null) {
      s.close();
    }
  }
}
