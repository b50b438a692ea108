package com.xk72.proxy;

import com.xk72.net.Location;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One proxied exchange as it passes the listeners: the request's URL parts (which filters may change
 * before the request is sent), the remote address, the headers, the body chunk being passed on, its
 * progress and any attributes that listeners attach.
 */
public class ProxyEvent extends java.util.EventObject {

  private static final long serialVersionUID = 1L;

  /** Values of getStatus, shared with the recorded transaction. */
  public static final int STATUS_CONNECTING = 10;
  public static final int STATUS_SENDING_REQUEST = 30;
  public static final int STATUS_RECEIVING_RESPONSE = 60;
  public static final int STATUS_COMPLETE = 80;
  public static final int STATUS_FAILED = 90;
  public static final int STATUS_CANCELLED = 95;

  private String method;
  private String protocol;
  private String host;
  /**
   * -1 means the request gave no port.
   */
  private int port = -1;
  /**
   * -1 means unset, so getDefaultPort falls back by protocol.
   */
  private int defaultPort = -1;
  private String path;
  private String query;
  private String protocolVersion;

  private InetAddress remoteAddress;
  private int remotePort = -1;
  private Socket clientSocket;

  private Fields requestHeader;
  private Fields responseHeader;

  private byte[] receivingBuffer;
  private int receivingBufferLength;
  private long responseSize;

  private int status;
  private Date startTime;
  private Date transactionEnd;
  private Exception exception;

  private boolean bufferRequestBody;
  private boolean bufferResponseBody;
  private boolean wantResponseBodyDecoded;

  /**
   * Any object may key an attribute, but addToListAttribute takes String keys only.
   */
  private final Map<Object, Object> attributes = new HashMap<Object, Object>();

  public ProxyEvent(ProxyEventSource source) {
    super(source);
  }

  public String getMethod() {
    return method;
  }

  public void setMethod(String method) {
    this.method = method;
  }

  public String getProtocol() {
    return protocol;
  }

  public void setProtocol(String protocol) {
    this.protocol = protocol;
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  /** The port given in the request, or -1 for the protocol's default. */
  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  /** The default port set for the protocol; 443 for https and 80 otherwise while none is set. */
  public int getDefaultPort() {
    if (defaultPort != -1) {
      return defaultPort;
    }
    // Only "https" maps to 443, ignoring case; any other protocol, null included, gives 80.
    return "https".equalsIgnoreCase(protocol) ? 443 : 80;
  }

  public void setDefaultPort(int defaultPort) {
    this.defaultPort = defaultPort;
  }

  public int getPortOrDefault() {
    // For https with no port given, this is 443.
    return port != -1 ? port : getDefaultPort();
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  /** The query without its "?", or null when there is none. */
  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /** The path with the query. */
  public String getFile() {
    if (query == null) {
      return path;
    }
    // A null path with a query gives just "?query".
    return (path != null ? path : "") + "?" + query;
  }

  public void setFile(String file) {
    // Splits at the first '?', so "/a?b?c" gives path "/a" and query "b?c". "/a?" keeps an empty
    // query, so getFile gives "/a?" back. Null clears both parts.
    int index = file != null ? file.indexOf('?') : -1;
    if (index == -1) {
      path = file;
      query = null;
    } else {
      path = file.substring(0, index);
      query = file.substring(index + 1);
    }
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  /** The address to connect to instead of resolving the host, or null. */
  public InetAddress getRemoteAddress() {
    return remoteAddress;
  }

  public void setRemoteAddress(InetAddress remoteAddress) {
    this.remoteAddress = remoteAddress;
  }

  /** The port to connect to instead of the request's port, or -1. */
  public int getRemotePort() {
    return remotePort;
  }

  public void setRemotePort(int remotePort) {
    this.remotePort = remotePort;
  }

  /** The proxy's end of the client's connection, set by the engine before transactionConnect; null when there is none. */
  public Socket getClientSocket() {
    return clientSocket;
  }

  public void setClientSocket(Socket clientSocket) {
    this.clientSocket = clientSocket;
  }

  public Fields getRequestHeader() {
    return requestHeader;
  }

  public void setRequestHeader(Fields requestHeader) {
    this.requestHeader = requestHeader;
  }

  public Fields getResponseHeader() {
    return responseHeader;
  }

  public void setResponseHeader(Fields responseHeader) {
    this.responseHeader = responseHeader;
  }

  /** The body chunk (or, when buffered, the whole body) being passed on; listeners may replace it. */
  public byte[] getReceivingBuffer() {
    return receivingBuffer;
  }

  /**
   * Does not change receivingBufferLength; that is set on its own.
   */
  public void setReceivingBuffer(byte[] receivingBuffer) {
    this.receivingBuffer = receivingBuffer;
  }

  public int getReceivingBufferLength() {
    return receivingBufferLength;
  }

  public void setReceivingBufferLength(int receivingBufferLength) {
    this.receivingBufferLength = receivingBufferLength;
  }

  /** Bytes of response body received so far. */
  public long getResponseSize() {
    return responseSize;
  }

  public void setResponseSize(long responseSize) {
    this.responseSize = responseSize;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getTransactionEnd() {
    return transactionEnd;
  }

  /**
   * Only the first end time is kept; later calls are ignored.
   */
  public void setTransactionEndIfUnset(Date transactionEnd) {
    if (this.transactionEnd == null) {
      this.transactionEnd = transactionEnd;
    }
  }

  public Exception getException() {
    return exception;
  }

  public void setException(Exception exception) {
    this.exception = exception;
  }

  /** Asks for the whole request body at receivedRequest. */
  public void setBufferRequestBody() {
    // These flags only turn on; nothing here sets them back to false.
    bufferRequestBody = true;
  }

  public boolean isBufferRequestBody() {
    return bufferRequestBody;
  }

  /** Asks for the whole response body at receivedResponse. */
  public void setBufferResponseBody() {
    bufferResponseBody = true;
  }

  public boolean isBufferResponseBody() {
    return bufferResponseBody;
  }

  /** Asks for the response body without its Content-Encoding; the client then gets it decoded too. */
  public void setWantResponseBodyDecoded() {
    wantResponseBodyDecoded = true;
  }

  public boolean isWantResponseBodyDecoded() {
    return wantResponseBodyDecoded;
  }

  /**
   * The attribute methods lock the event, so listeners on different threads do not corrupt the
   * map.
   */
  public synchronized Object getAttribute(Object key) {
    return attributes.get(key);
  }

  public synchronized void setAttribute(Object key, Object value) {
    attributes.put(key, value);
  }

  public synchronized void removeAttribute(Object key) {
    attributes.remove(key);
  }

  /** Adds the value to the List held under the key, making the list when there is none. */
  @SuppressWarnings("unchecked")
  public synchronized void addToListAttribute(String key, Object value) {
    // Throws ClassCastException when the key already holds something other than a List.
    List<Object> list = (List<Object>) attributes.get(key);
    if (list == null) {
      list = new ArrayList<Object>();
      attributes.put(key, list);
    }
    list.add(value);
  }

  public Location toLocation() {
    // The port is always given, default included; https with no port gives "443", so patterns that
    // name the default port match.
    return new Location(protocol, host, String.valueOf(getPortOrDefault()), path, query);
  }

  public URL toURL() throws MalformedURLException {
    // A null protocol is written as "null", which URL rejects with MalformedURLException.
    return new URL(toString());
  }

  /** The request's URL, with the port only when it is not the default. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // A null host is written as "null".
    sb.append(protocol).append("://").append(host);
    if (port != -1 && port != getDefaultPort()) {
      sb.append(':').append(port);
    }
    if (path != null) {
      // The path is appended as is; no '/' is added before it.
      sb.append(path);
    }
    if (query != null) {
      sb.append('?').append(query);
    }
    return sb.toString();
  }
}
