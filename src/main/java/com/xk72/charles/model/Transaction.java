/*
 * Holds one request and response as plain fields plus a string-keyed property map, and derives
 * views from them: the combined file, file name, URL and Location, decoded bodies and text, and
 * sizes. Raw bodies are stored as given; the decoded forms are computed on each call through
 * ContentHeaders unless the matching decoded flag is set. Session sums getTotalRequestSize and
 * getTotalResponseSize when trimming and sorts by getStartTime.
 */
package com.xk72.charles.model;

import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeConfig;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.net.Location;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;

/**
 * One recorded request and its response. The port is -1 for the protocol's default and the query
 * is null when the URL has none. A body flagged as decoded is already free of its
 * Content-Encoding; others are decoded (gzip, deflate) through ContentHeaders.
 */
public class Transaction extends ModelNode implements TimedItem {
  private static final long serialVersionUID = 1L;

  private String method;
  private String protocol;
  private String host;
  /**
   * toString leaves a -1 port out, while toLocation passes it through Host.actualPort.
   */
  private int port = -1;
  private String path;
  private String query;
  private String protocolVersion;
  private Fields requestHeader;
  private Fields responseHeader;
  private byte[] requestBody;
  private byte[] responseBody;
  /**
   * When true, the getDecoded methods return the stored body as it is, without ContentHeaders.
   */
  private boolean requestBodyDecoded;
  private boolean responseBodyDecoded;
  /**
   * Either 0 or one of the ProxyEvent status values; see getStatusName.
   */
  private int status;
  private Date startTime;
  private Date endTime;
  /**
   * Holds notes and PropertyPair values copied from events by TransactionEvents; clone gives the
   * copy its own map.
   */
  private HashMap<String, Object> properties = new HashMap<>();
  private ViewerContentTypeConfig requestViewerContentType;
  private ViewerContentTypeConfig responseViewerContentType;

  /**
   * The name of a status value, shared with ProxyEvent; 0 is a transaction not yet begun.
   */
  public static String getStatusName(int status) {
    // Any value not listed, negative ones included, gives "Unknown".
    switch (status) {
      case 0: return "Pending";
      case ProxyEvent.STATUS_CONNECTING: return "Connecting";
      case ProxyEvent.STATUS_SENDING_REQUEST: return "Sending request";
      case ProxyEvent.STATUS_RECEIVING_RESPONSE: return "Receiving response";
      case ProxyEvent.STATUS_COMPLETE: return "Complete";
      case ProxyEvent.STATUS_FAILED: return "Failed";
      case ProxyEvent.STATUS_CANCELLED: return "Cancelled";
      default: return "Unknown";
    }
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

  public int getPort() {
    return port;
  }

  public void setPort(int port) {
    this.port = port;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public String getQuery() {
    return query;
  }

  public void setQuery(String query) {
    this.query = query;
  }

  /**
   * The path and, after a '?', the query.
   */
  public String getFile() {
    // Example: path "/a" and query "x=1" give "/a?x=1"; a null path with that query gives "?x=1";
    // without a query the path is returned, null included.
    return query != null ? (path != null ? path : "") + "?" + query : path;
  }

  public void setFile(String file) {
    // Splits at the first '?': "/a?b?c" gives path "/a" and query "b?c"; "/a?" gives an empty
    // query, not null; a null file clears both.
    int q = file != null ? file.indexOf('?') : -1;
    path = q == -1 ? file : file.substring(0, q);
    query = q == -1 ? null : file.substring(q + 1);
  }

  /**
   * The last segment of the path with the query, "" for a path ending in '/', null without a path.
   */
  public String getFileName() {
    if (path == null) {
      return null;
    }
    // Without a slash lastIndexOf gives -1, so +1 keeps the whole path: "/a/b.html" gives "b.html"
    // and "x" gives "x".
    String name = path.substring(path.lastIndexOf('/') + 1);
    return query != null ? name + "?" + query : name;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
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

  public byte[] getRequestBody() {
    return requestBody;
  }

  public void setRequestBody(byte[] requestBody) {
    this.requestBody = requestBody;
  }

  public byte[] getResponseBody() {
    return responseBody;
  }

  public void setResponseBody(byte[] responseBody) {
    this.responseBody = responseBody;
  }

  /**
   * The request body as sent, or null when there is none.
   */
  public InputStream getRequestBodyStream() {
    // Each call wraps the stored array in a fresh stream, so readers do not share a position.
    return requestBody != null ? new ByteArrayInputStream(requestBody) : null;
  }

  public boolean hasRequestBody() {
    // An empty array counts as no body, the same as null.
    return requestBody != null && requestBody.length > 0;
  }

  public boolean hasResponseBody() {
    return responseBody != null && responseBody.length > 0;
  }

  public void setRequestBodyDecoded(boolean requestBodyDecoded) {
    this.requestBodyDecoded = requestBodyDecoded;
  }

  public void setResponseBodyDecoded(boolean responseBodyDecoded) {
    this.responseBodyDecoded = responseBodyDecoded;
  }

  public byte[] getDecodedRequestBody() throws IOException {
    // Decoding reruns on each call; no decoded copy is kept.
    return requestBodyDecoded ? requestBody : ContentHeaders.decodeContent(requestHeader, requestBody);
  }

  public byte[] getDecodedResponseBody() throws IOException {
    return responseBodyDecoded ? responseBody : ContentHeaders.decodeContent(responseHeader, responseBody);
  }

  public InputStream getDecodedRequestBodyStream() throws IOException {
    byte[] body = getDecodedRequestBody();
    return body != null ? new ByteArrayInputStream(body) : null;
  }

  public InputStream getDecodedResponseBodyStream() throws IOException {
    byte[] body = getDecodedResponseBody();
    return body != null ? new ByteArrayInputStream(body) : null;
  }

  /**
   * The decoded body as text in the charset of its Content-Type; a body that fails to decode is
   * given as it is.
   */
  public String getDecodedRequestBodyAsString() {
    try {
      // If decoding throws, the raw bytes are turned into text instead, so a string comes back
      // whenever a body exists.
      return asString(requestHeader, getDecodedRequestBody());
    } catch (IOException e) {
      return asString(requestHeader, requestBody);
    }
  }

  public String getDecodedResponseBodyAsString() {
    try {
      return asString(responseHeader, getDecodedResponseBody());
    } catch (IOException e) {
      return asString(responseHeader, responseBody);
    }
  }

  /**
   * A null body gives null rather than an empty string.
   */
  private static String asString(Fields header, byte[] body) {
    return body != null ? ContentHeaders.decodeText(header, body, 0, body.length) : null;
  }

  public long getRequestSize() {
    return requestBody != null ? requestBody.length : 0;
  }

  public long getResponseSize() {
    return responseBody != null ? responseBody.length : 0;
  }

  /**
   * The header block and the body, in bytes.
   */
  public long getTotalRequestSize() {
    // The header part is measured as the length of the header's toString form: a 300-character
    // header block and a 1000-byte body give 1300.
    return (requestHeader != null ? requestHeader.toString().length() : 0) + getRequestSize();
  }

  public long getTotalResponseSize() {
    return (responseHeader != null ? responseHeader.toString().length() : 0) + getResponseSize();
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * The HTTP status code of the response line, or -1 before there is one.
   */
  public int getResponseStatus() {
    // Only an HttpFields header carries a status; any other header, or none, gives -1.
    return responseHeader instanceof HttpFields ? ((HttpFields) responseHeader).getResponseStatus() : -1;
  }

  @Override
  public Date getStartTime() {
    return startTime;
  }

  public void setStartTime(Date startTime) {
    this.startTime = startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public void setEndTime(Date endTime) {
    this.endTime = endTime;
  }

  /** The type the request is viewed as, chosen with View Request As; null for none. */
  public ViewerContentTypeConfig getRequestViewerContentType() {
    return requestViewerContentType;
  }

  public void setRequestViewerContentType(ViewerContentTypeConfig requestViewerContentType) {
    this.requestViewerContentType = requestViewerContentType;
  }

  public ViewerContentTypeConfig getResponseViewerContentType() {
    return responseViewerContentType;
  }

  public void setResponseViewerContentType(ViewerContentTypeConfig responseViewerContentType) {
    this.responseViewerContentType = responseViewerContentType;
  }

  public Object getProperty(String name) {
    return properties.get(name);
  }

  public void setProperty(String name, Object value) {
    properties.put(name, value);
  }

  @Override
  public Location toLocation() {
    // The port goes through Host.actualPort here, while toURL and toString use the stored value,
    // which may be -1.
    return new Location(protocol, host, Host.actualPort(protocol, port), path, query);
  }

  public URL toURL() throws MalformedURLException {
    // java.net.URL takes -1 as the protocol's default port; a null file is passed as an empty
    // string.
    return new URL(protocol, host, port, getFile() != null ? getFile() : "");
  }

  @Override
  public String toString() {
    return protocol + "://" + host + (port != -1 ? ":" + port : "") + (getFile() != null ? getFile() : "");
  }

  /**
   * A copy with its own headers and properties, outside any session.
   */
  @Override
  public Object clone() {
    try {
      // super.clone copies fields shallowly, so the body arrays, dates and viewer configs stay
      // shared with the original; only the headers and properties are copied.
      Transaction copy = (Transaction) super.clone();
      copy.requestHeader = requestHeader != null ? (Fields) requestHeader.clone() : null;
      copy.responseHeader = responseHeader != null ? (Fields) responseHeader.clone() : null;
      copy.properties = new HashMap<>(properties);
      return copy;
    } catch (CloneNotSupportedException e) {
      // CloneNotSupportedException is checked, so it is rethrown as an error rather than declared.
      throw new InternalError(e);
    }
  }
}
