package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.context.ProxyConnectionContext;
import com.xk72.proxy.io.LineInputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The connection from the proxy to the remote server: the event's remote address and port when a
 * filter set them, else its host and port. A released connection serves the next request to the same
 * place.
 */
public class RemoteConnection {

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

  private static String targetOf(ProxyEvent event) {
    String host = event.getRemoteAddress() != null ? event.getRemoteAddress().getHostAddress() : event.getHost();
    return host + ":" + portOf(event);
  }

  private static int portOf(ProxyEvent event) {
    return event.getRemotePort() > 0 ? event.getRemotePort() : event.getPortOrDefault();
  }

  /** Opens a new connection for the event, closing any open one. */
  public void connect(ProxyEvent event) throws ProxyException, IOException {
    close();
    String newTarget = targetOf(event);
    InetAddress address = event.getRemoteAddress();
    if (address == null) {
      context.fireResolvingRemote(event);
      address = InetAddress.getByName(event.getHost());
      event.setRemoteAddress(address);
    }
    context.fireConnectingToRemote(event);
    Socket plain = new Socket();
    try {
      plain.connect(new InetSocketAddress(address, portOf(event)), CONNECT_TIMEOUT_MILLIS);
      socket = openSocket(event, plain);
    } catch (IOException e) {
      plain.close();
      throw e;
    }
    in = new LineInputStream(socket.getInputStream());
    out = new BufferedOutputStream(socket.getOutputStream());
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
    if (released && targetOf(event).equals(target)) {
      released = false;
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
