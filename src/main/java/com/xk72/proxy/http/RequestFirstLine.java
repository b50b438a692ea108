package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

/**
 * A request line: "GET http://host:port/path HTTP/1.1" from a proxy client, "GET /path HTTP/1.1"
 * (the host then comes from the Host field) or "CONNECT host:port HTTP/1.1".
 */
public class RequestFirstLine {

  private final String method;
  private final String uri;
  private final String protocolVersion;
  private String protocol;
  private String host;
  private int port = -1;
  private String file;

  public RequestFirstLine(HttpFields header, String line) throws ProxyException {
    // Fields are split on runs of spaces. Anything but exactly three is rejected, e.g. a URI
    // containing a space.
    String[] parts = line == null ? new String[0] : line.trim().split(" +");
    if (parts.length != 3) {
      throw new ProxyException("Invalid request line: " + line);
    }
    method = parts[0];
    uri = parts[1];
    protocolVersion = parts[2];

    String authority;
    int schemeEnd = uri.indexOf("://");
    if (schemeEnd != -1) {
      protocol = uri.substring(0, schemeEnd).toLowerCase();
      int slash = uri.indexOf('/', schemeEnd + 3);
      authority = slash == -1 ? uri.substring(schemeEnd + 3) : uri.substring(schemeEnd + 3, slash);
      file = slash == -1 ? "/" : uri.substring(slash);
    } else if (method.equalsIgnoreCase(HttpConstants.CONNECT)) {
      authority = uri;
    } else {
      protocol = HttpConstants.HTTP_SCHEME;
      // With no Host field, host stays null and port stays -1.
      authority = header != null ? header.getField(HttpConstants.HOST) : null;
      file = uri;
    }
    if (authority != null) {
      // This splits at the last colon, so "[::1]:8080" gives host "[::1]" with its brackets kept,
      // and port 8080.
      int colon = authority.lastIndexOf(':');
      host = colon == -1 ? authority : authority.substring(0, colon);
      if (colon != -1) {
        try {
          port = Integer.parseInt(authority.substring(colon + 1));
        } catch (NumberFormatException e) {
          throw new ProxyException("Invalid port in request line: " + line);
        }
      }
    }
  }

  public String getMethod() {
    return method;
  }

  public String getURI() {
    return uri;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  /** The scheme of the URL, "http" for a path; null for CONNECT. */
  public String getProtocol() {
    return protocol;
  }

  public String getHost() {
    return host;
  }

  /** The port given, or -1. */
  public int getPort() {
    return port;
  }

  /** The path and query; null for CONNECT. */
  public String getFile() {
    return file;
  }

  @Override
  public String toString() {
    return method + " " + uri + " " + protocolVersion;
  }
}
