/*
 * Runs the proxy's listening sockets and serves every accepted connection on its own daemon
 * thread, each with a fresh connection context. start binds the HTTP port and, when enabled, a
 * SOCKS port; HTTP clients go to serve, SOCKS clients to serveSocks, which answers the handshake
 * and then hands off to serve or relay. serve reads requests in a loop, tunnelling a CONNECT,
 * switching to TLS for a decrypted one, or passing the request to RemoteConnection and
 * ProxyExchange. RecordingListener passes events on to the recording listener tagged on each
 * event. stop closes the sockets and waits for the listener threads.
 */
package com.xk72.charles;

import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionRecordingListener;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpConstants;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.ProxyExchange;
import com.xk72.proxy.http.RemoteConnection;
import com.xk72.proxy.http.RequestFirstLine;
import com.xk72.proxy.io.CaptureOutputStream;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.ssl.SslRemoteConnection;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLSocket;

/**
 * The running proxy: the HTTP listener, the filter chain of the active tools, the recording session
 * and the rules on who may connect.
 */
public class ProxyManager {

  private static final Logger LOG = Logger.getLogger(ProxyManager.class.getName());

  /** Event attribute: the ProxyListener that records the event, fixed when the event is created. */
  public static final String RECORDING_LISTENER = "com.xk72.charles.ProxyManager.RECORDING_LISTENER";

  /**
   * Lets RecordingListener route any ProxyListener method, given as a method reference, through
   * forward, forwardIfRecorded or end.
   */
  private interface Callback {
    void call(ProxyListener listener, ProxyEvent event) throws ProxyException;
  }

  private final CharlesContext context;
  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  /**
   * Copy-on-write, because each connection context is given this same list and iterates it on its
   * own thread while addFilter and removeFilter change it.
   */
  private final List<CharlesToolFilter> filterChain = new CopyOnWriteArrayList<CharlesToolFilter>();
  private final ProxyListener proxyListener = new RecordingListener();
  /**
   * Sockets being served, added by serve and relay and removed in their finally blocks; stop
   * closes each to end connections that are still open.
   */
  private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
  private final SslProxying sslProxying = new SslProxying();
  private volatile Session recordingSession;
  /**
   * Set by setRecordingSession together with recordingSession; transactionConnect reads it once
   * per event to tag the event, so an event already tagged keeps its session.
   */
  private volatile SessionRecordingListener sessionListener;
  /**
   * Each entry is {address bytes, {prefix length as a byte}}; updateAccessControl swaps in a whole
   * new list, so isAllowed never iterates a list that is being built.
   */
  private volatile List<byte[][]> allowedRanges = new ArrayList<byte[][]>();
  private volatile boolean throttling;
  private ServerSocket httpServer;
  private ServerSocket socksServer;
  private final List<Thread> listeners = new ArrayList<Thread>();

  public ProxyManager(CharlesContext context) {
    this.context = context;
    updateAccessControl();
  }

  /** Listens on ProxyConfiguration's HTTP port (0: any free port). */
  public synchronized void start() throws IOException {
    if (httpServer != null) {
      return;
    }
    ServerSocket server = new ServerSocket();
    // Set before bind, where it reliably takes effect, so a restart can rebind a port still held
    // by closing connections.
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(context.getConfiguration().getProxyConfiguration().getHttpPort()));
    httpServer = server;
    // HTTP clients pass no pre-read stream and no SOCKS target, so serve reads from the socket and
    // takes each request's host from its own line.
    listen(new Thread(() -> accept(server, client -> serve(client, null, null, -1)), "Proxy listener " + server.getLocalPort()));
    LOG.info("Proxy listening on HTTP port " + server.getLocalPort());
    startSocks();
  }

  /** Listens on ProxyConfiguration's SOCKS port while SOCKS is on there. */
  private void startSocks() throws IOException {
    // The setting is read only here, so switching SOCKS on or off takes effect on the next start
    // after a stop.
    if (context.getConfiguration().getProxyConfiguration().isSocksEnabled()) {
      ServerSocket server = new ServerSocket();
      server.setReuseAddress(true);
      server.bind(new InetSocketAddress(context.getConfiguration().getProxyConfiguration().getSocksPort()));
      socksServer = server;
      listen(new Thread(() -> accept(server, this::serveSocks), "SOCKS listener " + server.getLocalPort()));
      LOG.info("Proxy listening on SOCKS port " + server.getLocalPort());
    }
  }

  /**
   * Closing a server socket makes its accept loop leave; closing each client socket makes its
   * blocked reads fail, so the serving threads clean up and end.
   */
  public synchronized void stop() {
    if (httpServer != null) {
      close(httpServer);
      httpServer = null;
    }
    if (socksServer != null) {
      close(socksServer);
      socksServer = null;
    }
    for (Socket client : clients) {
      close(client);
    }
    // A closed listening socket keeps its port until the thread blocked in accept has left it.
    for (Thread listener : listeners) {
      try {
        listener.join();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    listeners.clear();
  }

  private void listen(Thread listener) {
    listeners.add(listener);
    listener.start();
  }

  public synchronized boolean isRunning() {
    return httpServer != null;
  }

  public synchronized int getHttpPort() {
    return httpServer != null ? httpServer.getLocalPort() : -1;
  }

  /** HTTPS comes in by CONNECT on the HTTP port: there is no port of its own. */
  public int getHttpsPort() {
    return -1;
  }

  /** The SOCKS listener's port, -1 when none runs. */
  public synchronized int getSocksPort() {
    return socksServer != null ? socksServer.getLocalPort() : -1;
  }

  public boolean isThrottling() {
    return throttling;
  }

  public void setThrottling(boolean throttling) {
    boolean old = this.throttling;
    this.throttling = throttling;
    // PropertyChangeSupport fires nothing when old and new values are equal and not null, so
    // setting the same value again notifies nobody.
    changes.firePropertyChange("throttling", old, throttling);
  }

  /** The throttle settings changed (new connections take them): listeners of "throttling" hear it again. */
  public void updateThrottling() {
    changes.firePropertyChange("throttling", null, throttling);
  }

  /** New connections take the external proxy settings; listeners of "externalProxy" hear the change. */
  public void updateExternalProxy() {
    changes.firePropertyChange("externalProxy", null, context.getConfiguration().getExternalProxyConfiguration().isEnabled());
  }

  /** Reads the allowed address ranges ("10.0.0.1", "192.168.2.0/24") again. */
  public void updateAccessControl() {
    // Built aside and assigned at the end, so connections keep checking against the previous list
    // until the new one is complete.
    List<byte[][]> ranges = new ArrayList<byte[][]>();
    for (String range : context.getConfiguration().getAccessControlConfiguration().getIpRanges()) {
      try {
        int slash = range.indexOf('/');
        // Without a slash the whole entry is the address; getByName also accepts a host name and
        // resolves it, throwing UnknownHostException, an IOException, when it cannot.
        byte[] address = InetAddress.getByName(slash == -1 ? range.trim() : range.substring(0, slash).trim()).getAddress();
        int bits = slash == -1 ? address.length * 8 : Integer.parseInt(range.substring(slash + 1).trim());
        // The prefix is stored as a byte, so 128 becomes -128; isAllowed masks it with 0xff to get
        // 128 back.
        ranges.add(new byte[][] {address, {(byte) bits}});
      } catch (IOException | NumberFormatException e) {
        LOG.warning("Ignoring access control range " + range + ": " + e);
      }
    }
    allowedRanges = ranges;
  }

  /** This machine may always connect; others only from an allowed range. */
  boolean isAllowed(InetAddress client) {
    try {
      // Loopback, the wildcard address and any address of this machine's interfaces pass without a
      // range; getByInetAddress returns null for other addresses.
      if (client.isLoopbackAddress() || client.isAnyLocalAddress() || NetworkInterface.getByInetAddress(client) != null) {
        return true;
      }
    } catch (SocketException e) {
      // not one of this machine's addresses
    }
    byte[] address = client.getAddress();
    for (byte[][] range : allowedRanges) {
      int bits = range[1][0] & 0xff;
      if (range[0].length != address.length) {
        continue;
      }
      int i = 0;
      for (; i < bits; i++) {
        // Bit i sits in byte i / 8; 0x80 >> (i % 8) picks it, from 0x80 when i % 8 is 0 down to
        // 0x01 when it is 7.
        int mask = 0x80 >> (i % 8);
        if ((range[0][i / 8] & mask) != (address[i / 8] & mask)) {
          break;
        }
      }
      if (i == bits) {
        return true;
      }
    }
    return false;
  }

  public Session getRecordingSession() {
    return recordingSession;
  }

  /** Records into the session from the next exchange on; null stops recording. */
  public void setRecordingSession(Session session) {
    Session old = recordingSession;
    // The listener is made before recordingSession is written; events tagged earlier keep the old
    // listener, so only later exchanges go into the new session.
    sessionListener = session != null ? new SessionRecordingListener(session) : null;
    recordingSession = session;
    changes.firePropertyChange("recordingSession", old, session);
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
    changes.addPropertyChangeListener(property, listener);
  }

  /** The listener that comes after the filters: it records the events. */
  public ProxyListener getProxyListener() {
    return proxyListener;
  }

  /** The active filters in ascending order; the live list. */
  public List<CharlesToolFilter> getFilterChain() {
    return filterChain;
  }

  public synchronized void addFilter(CharlesToolFilter filter) {
    int i = 0;
    // Moves past every filter whose order is equal or lower, so equal orders stay in the order
    // added: orders [1, 5, 5, 9] with a new 5 give index 3.
    while (i < filterChain.size() && filterChain.get(i).getOrder() <= filter.getOrder()) {
      i++;
    }
    filterChain.add(i, filter);
  }

  public synchronized void removeFilter(CharlesToolFilter filter) {
    filterChain.remove(filter);
  }

  private boolean isRecorded(Location location) {
    RecordingConfiguration cfg = context.getConfiguration().getRecordingConfiguration();
    // With no record-host entry enabled every location is included; otherwise it must match a
    // record pattern, and an ignore match still excludes it.
    boolean included = !cfg.getRecordHosts().isAnyEnabled() || LocationMatcher.matches(location, cfg.getRecordHosts().getLocationPatterns());
    return included && !LocationMatcher.matches(location, cfg.getIgnoreHosts().getLocationPatterns());
  }

  /**
   * Makes a per-connection context: the external proxy settings are read now, so their changes
   * reach only later connections, while the filter chain is passed as the live list.
   */
  private DefaultProxyConnectionContext newContext() {
    DefaultProxyConnectionContext ctx = new DefaultProxyConnectionContext();
    ctx.setProxyListener(proxyListener);
    ConnectionConfigurer.applyThrottling(ctx, context.getConfiguration().getThrottlingConfiguration());
    ctx.setFilterChain(filterChain);
    ConnectionConfigurer.applyExternalProxy(ctx, context.getConfiguration().getExternalProxyConfiguration());
    ConnectionConfigurer.applyClientCertificates(ctx, context.getConfiguration().getClientSSLCertificatesConfiguration());
    return ctx;
  }

  private void accept(ServerSocket server, Consumer<Socket> handler) {
    while (!server.isClosed()) {
      try {
        Socket client = server.accept();
        Thread thread = new Thread(() -> handler.accept(client), "Proxy connection " + client.getRemoteSocketAddress());
        thread.setDaemon(true);
        thread.start();
      } catch (IOException e) {
        if (!server.isClosed()) {
          LOG.log(Level.WARNING, "Proxy listener failed", e);
        }
      }
    }
  }

  /**
   * Serves a client's HTTP requests. Over SOCKS, clientIn holds what follows the SOCKS request and
   * socksHost and socksPort are the server it asked for, which each request goes to.
   */
  private void serve(Socket client, InputStream clientIn, String socksHost, int socksPort) {
    clients.add(client);
    DefaultProxyConnectionContext ctx = newContext();
    RemoteConnection remote = new RemoteConnection(ctx);
    try {
      // Over SOCKS the socket's stream was already read from, so clientIn, with its pushed-back
      // first byte, must be used instead.
      LineInputStream in = new LineInputStream(clientIn != null ? clientIn : client.getInputStream());
      CaptureOutputStream out = new CaptureOutputStream(new BufferedOutputStream(client.getOutputStream()));
      if (!isAllowed(client.getInetAddress())) {
        byte[] body = ("Access denied: " + client.getInetAddress().getHostAddress() + " is not allowed to use this proxy\n").getBytes(StandardCharsets.UTF_8);
        out.write(LineInputStream.toBytes("HTTP/1.1 403 Forbidden\r\nContent-Type: text/plain\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n"));
        out.write(body);
        out.flush();
        return;
      }
      // Null while the connection is plain; after a decrypted CONNECT it holds that request line,
      // whose host and port every inner request takes.
      RequestFirstLine decrypted = null;
      boolean more = true;
      while (more) {
        HttpFields header = new HttpFields();
        try {
          // An EOFException while reading the header means the client closed between requests,
          // which ends the connection quietly.
          header.read(in);
        } catch (EOFException e) {
          return;
        }
        ProxyEvent event = new ProxyEvent(ctx);
        event.setStartTime(new Date());
        event.setClientSocket(client);
        try {
          RequestFirstLine line = new RequestFirstLine(header, header.getFirstLine());
          // Only the first CONNECT to a location chosen for decryption switches to TLS; once
          // decrypted is set, a later CONNECT is tunnelled as usual.
          if (decrypted == null && isDecrypted(line)) {
            // the requests inside the tunnel come next, over TLS answered by the proxy
            SSLSocket ssl = sslProxying.accept(context.getConfiguration().getProxyConfiguration(), client, in, out, line);
            in = new LineInputStream(ssl.getInputStream());
            out = new CaptureOutputStream(new BufferedOutputStream(ssl.getOutputStream()));
            remote.close();
            remote = new SslRemoteConnection(ctx, event);
            decrypted = line;
            continue;
          }
          event.setMethod(line.getMethod());
          // The request line's scheme is used only on a plain connection; inside a decrypted
          // tunnel, or with no scheme in the line, the protocol is https.
          event.setProtocol(line.getProtocol() != null && decrypted == null ? line.getProtocol() : HttpConstants.HTTPS_SCHEME);
          event.setHost(decrypted != null ? decrypted.getHost() : line.getHost());
          event.setPort(decrypted != null ? decrypted.getPort() : line.getPort());
          event.setFile(line.getFile());
          event.setProtocolVersion(line.getProtocolVersion());
          event.setRequestHeader(header);
          // Over SOCKS the server asked for in the handshake overrides the request line, and the
          // default port 80 is stored as -1.
          if (socksHost != null) {
            event.setProtocol(HttpConstants.HTTP_SCHEME);
            event.setHost(socksHost);
            event.setPort(socksPort == 80 ? -1 : socksPort);
          }
          ctx.fireEventCreated(event);
          if (HttpConstants.CONNECT.equalsIgnoreCase(line.getMethod())) {
            tunnel(ctx, event, client, in, out);
            return;
          }
          if (event.getHost() == null) {
            throw new ProxyException("No host in request: " + header.getFirstLine());
          }
          ctx.fireRequestStarted(event);
          ctx.fireRequestHeaderReceived(event);
          remote.handle(event);
        } catch (ProxyException | IOException e) {
          // When negotiation with an upstream proxy fails, the buffer the exception carries is
          // passed to the client as it is.
          if (e instanceof ConnectRemoteConnection.ExternalProxyNegotiationException) {
            out.write(((ConnectRemoteConnection.ExternalProxyNegotiationException) e).getBuffer());
            out.flush();
          } else if (out.getCount() == 0) {
            ProxyExchange.writeError(event, out, e);
          }
          fail(ctx, event, e);
          return;
        }
        try {
          // Plain requests go through an upstream proxy when the context says the host needs one,
          // never those inside a decrypted tunnel; execute returns whether the connection can
          // carry another request.
          more = new ProxyExchange(ctx, event, in, out, remote, decrypted == null && ctx.usesUpstreamProxy(event.getHost(), event.getProtocol()), false).execute();
        } catch (IOException e) {
          fail(ctx, event, e);
          return;
        }
      }
    } catch (IOException e) {
      LOG.log(Level.FINE, "Client connection ended", e);
    } finally {
      // Cleanup runs on every path, the early returns included: the socket leaves clients before
      // it is closed, and the context is released last.
      clients.remove(client);
      try {
        remote.close();
      } catch (IOException e) {
        // closing anyway
      }
      close(client);
      ctx.release();
    }
  }

  /**
   * Answers a SOCKS 4, 4a or 5 (no authentication) client's CONNECT, then serves the connection: HTTP
   * requests (the first byte is a letter) like requests through the proxy, anything else passed
   * through unrecorded.
   */
  private void serveSocks(Socket client) {
    try {
      PushbackInputStream in = new PushbackInputStream(client.getInputStream(), 1);
      DataInputStream data = new DataInputStream(in);
      OutputStream out = client.getOutputStream();
      if (!isAllowed(client.getInetAddress())) {
        close(client);
        return;
      }
      String host;
      int port;
      int version = data.readUnsignedByte();
      if (version == 5) {
        // The greeting's method list is skipped and the reply 5, 0 picks no authentication,
        // whatever the client offered.
        data.skipNBytes(data.readUnsignedByte());
        out.write(new byte[] {5, 0});
        data.readUnsignedByte();
        int command = data.readUnsignedByte();
        data.readUnsignedByte();
        int type = data.readUnsignedByte();
        // Type 1 is 4 IPv4 bytes and type 4 is 16 IPv6 bytes; any other type is a length byte
        // followed by that many bytes, such as 11 for an 11-character domain.
        byte[] address = new byte[type == 1 ? 4 : type == 4 ? 16 : data.readUnsignedByte()];
        data.readFully(address);
        // Type 3 is a domain name, kept as text read as ISO-8859-1; the other types become a
        // numeric address string.
        host = type == 3 ? new String(address, StandardCharsets.ISO_8859_1) : InetAddress.getByAddress(address).getHostAddress();
        port = data.readUnsignedShort();
        out.write(new byte[] {5, (byte) (command == 1 ? 0 : 7), 0, 1, 0, 0, 0, 0, 0, 0});
        if (command != 1) {
          close(client);
          return;
        }
      } else if (version == 4) {
        int command = data.readUnsignedByte();
        port = data.readUnsignedShort();
        byte[] address = new byte[4];
        data.readFully(address);
        readNul(data);
        // An address 0.0.0.x with x not zero is the SOCKS4a sign that a host name follows the user
        // id.
        host = address[0] == 0 && address[1] == 0 && address[2] == 0 && address[3] != 0 ? readNul(data) : InetAddress.getByAddress(address).getHostAddress();
        out.write(new byte[] {0, (byte) (command == 1 ? 90 : 91), 0, 0, 0, 0, 0, 0});
        if (command != 1) {
          close(client);
          return;
        }
      } else {
        close(client);
        return;
      }
      out.flush();
      int first = in.read();
      if (first == -1) {
        close(client);
        return;
      }
      in.unread(first);
      // An HTTP request starts with a method name such as GET; a TLS handshake starts with 0x16,
      // not a letter, and is relayed without events.
      if (Character.isLetter(first)) {
        serve(client, in, host, port);
      } else {
        relay(client, in, host, port);
      }
    } catch (IOException e) {
      LOG.log(Level.FINE, "SOCKS connection ended", e);
      close(client);
    }
  }

  private static String readNul(DataInputStream in) throws IOException {
    StringBuilder text = new StringBuilder();
    for (int c; (c = in.readUnsignedByte()) != 0; ) {
      text.append((char) c);
    }
    return text.toString();
  }

  /** Passes a SOCKS connection's bytes to the server and back until both ends close. */
  private void relay(Socket client, InputStream in, String host, int port) throws IOException {
    clients.add(client);
    DefaultProxyConnectionContext ctx = newContext();
    ProxyEvent event = new ProxyEvent(ctx);
    event.setProtocol("tcp");
    event.setHost(host);
    event.setPort(port);
    RemoteConnection remote = new RemoteConnection(ctx);
    try {
      remote.connect(event);
      OutputStream toServer = remote.getOutputStream();
      Socket server = remote.getSocket();
      // One thread copies client to server and then half-closes the server socket so the server
      // sees the end; this thread copies the other way.
      Thread up = new Thread(() -> {
        pipe(in, toServer);
        shutdownOutput(server);
      }, "SOCKS relay to " + host);
      up.setDaemon(true);
      up.start();
      pipe(remote.getInputStream(), client.getOutputStream());
      // Once the server's stream ends, closing the client also ends the upward copy's blocked
      // read, so the join below returns.
      close(client);
      up.join();
    } catch (ProxyException e) {
      throw new IOException(e);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      clients.remove(client);
      remote.close();
      close(client);
      ctx.release();
    }
  }

  /** A CONNECT to a location chosen for SSL proxying. */
  private boolean isDecrypted(RequestFirstLine line) {
    return HttpConstants.CONNECT.equalsIgnoreCase(line.getMethod()) && sslProxying.isDecrypted(context.getConfiguration().getProxyConfiguration(), line.getHost(), line.getPort());
  }

  private static void fail(DefaultProxyConnectionContext ctx, ProxyEvent event, Exception e) {
    event.setException(e);
    event.setTransactionEndIfUnset(new Date());
    ctx.fireEventFailed(event);
  }

  /** Opens the tunnel a CONNECT asks for and passes bytes both ways until the server closes it. */
  private void tunnel(DefaultProxyConnectionContext ctx, ProxyEvent event, Socket client, LineInputStream in, OutputStream out) throws IOException, ProxyException {
    // The CONNECT is reported as if its address and header had just arrived, then the tunnel to
    // the server is opened.
    ctx.fireRequestAddressReceived(event);
    ctx.fireRequestHeaderReceived(event);
    ConnectRemoteConnection remote = new ConnectRemoteConnection(ctx);
    try {
      remote.handle(event);
      event.setReceivingBuffer(null);
      event.setReceivingBufferLength(0);
      ctx.fireRequestComplete(event);
      HttpFields answer = new HttpFields();
      answer.setFirstLine(event.getProtocolVersion() + " 200 Connection established");
      event.setResponseHeader(answer);
      ctx.fireResponseHeader(event);
      answer.write(out);
      out.flush();
      Socket server = remote.getSocket();
      OutputStream toServer = remote.getOutputStream();
      Thread up = new Thread(() -> {
        pipe(in, toServer);
        shutdownOutput(server);
      }, "Tunnel to " + event.getHost());
      up.setDaemon(true);
      up.start();
      event.setResponseSize(pipe(remote.getInputStream(), out));
      // Closing the client ends the upward copy, so join returns and the completion events follow
      // both directions.
      close(client);
      up.join();
      ctx.fireResponseComplete(event);
      event.setTransactionEndIfUnset(new Date());
      ctx.fireEventComplete(event);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    } finally {
      remote.close();
    }
  }

  private static long pipe(InputStream from, OutputStream to) {
    byte[] buffer = new byte[8192];
    long total = 0;
    try {
      // The count grows only after a write succeeds, so a chunk whose write fails is not counted;
      // an IOException on either side ends the copy quietly.
      for (int n; (n = from.read(buffer)) != -1; total += n) {
        to.write(buffer, 0, n);
        to.flush();
      }
    } catch (IOException e) {
      // one end closed
    }
    return total;
  }

  private static void shutdownOutput(Socket socket) {
    try {
      socket.shutdownOutput();
    } catch (IOException e) {
      // already closed
    }
  }

  private static void close(java.io.Closeable closeable) {
    try {
      closeable.close();
    } catch (IOException e) {
      // closing anyway
    }
  }

  /**
   * Hands each callback to the event's recording listener: the one set on the event, else the
   * recording session's when the event is created; none for a location that the recording settings
   * leave out. A finished event then trims its session to the recording limits.
   */
  private final class RecordingListener implements ProxyListener {

    /**
     * With no listener attached the callback is dropped, which is how an event left out of
     * recording goes unrecorded.
     */
    private void forward(Callback callback, ProxyEvent event) throws ProxyException {
      ProxyListener listener = (ProxyListener) event.getAttribute(RECORDING_LISTENER);
      if (listener != null) {
        callback.call(listener, event);
      }
    }

    private void forwardIfRecorded(Callback callback, ProxyEvent event) throws ProxyException {
      // Removing the attribute is final: every later callback for this event finds no listener,
      // even one that goes through forward.
      if (!isRecorded(event.toLocation())) {
        event.removeAttribute(RECORDING_LISTENER);
      }
      forward(callback, event);
    }

    private void end(Callback callback, ProxyEvent event) throws ProxyException {
      forward(callback, event);
      Object listener = event.getAttribute(RECORDING_LISTENER);
      if (listener instanceof SessionRecordingListener) {
        // The limit is in megabytes, multiplied in long arithmetic: 50 gives 52,428,800 bytes, and
        // 4096 would give 4,294,967,296, beyond an int.
        RecordingConfiguration cfg = context.getConfiguration().getRecordingConfiguration();
        ((SessionRecordingListener) listener).getSession().trim(cfg.getMaxTransactions(), cfg.getLimit() * 1024L * 1024L);
      }
    }

    public void transactionConnect(ProxyEvent event) throws ProxyException {
      SessionRecordingListener listener = sessionListener;
      if (listener != null && event.getAttribute(RECORDING_LISTENER) == null) {
        event.setAttribute(RECORDING_LISTENER, listener);
      }
      forward(ProxyListener::transactionConnect, event);
    }

    public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
      forwardIfRecorded(ProxyListener::receivedRequestAddress, event);
    }

    public void receivedRequestURL(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivedRequestURL, event);
    }

    public void receivedRequestHeader(ProxyEvent event) throws ProxyException {
      forwardIfRecorded(ProxyListener::receivedRequestHeader, event);
    }

    public void resolvingRemote(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::resolvingRemote, event);
    }

    public void connectingToRemote(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::connectingToRemote, event);
    }

    public void connectedToRemote(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::connectedToRemote, event);
    }

    public void receivedRequest(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivedRequest, event);
    }

    public void receivingRequestBody(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivingRequestBody, event);
    }

    public void receivedResponseHeader(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivedResponseHeader, event);
    }

    public void receivingResponseBody(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivingResponseBody, event);
    }

    public void receivedResponse(ProxyEvent event) throws ProxyException {
      forward(ProxyListener::receivedResponse, event);
    }

    /**
     * transactionComplete, transactionException and cancelTransaction all go through end, so each
     * finished event, successful or not, trims its session.
     */
    public void transactionComplete(ProxyEvent event) throws ProxyException {
      end(ProxyListener::transactionComplete, event);
    }

    public void transactionException(ProxyEvent event) throws ProxyException {
      end(ProxyListener::transactionException, event);
    }

    public void cancelTransaction(ProxyEvent event) throws ProxyException {
      end(ProxyListener::cancelTransaction, event);
    }
  }
}
