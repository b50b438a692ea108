package com.xk72.net;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.Serializable;
import java.util.Objects;

/**
 * A URL location or a location pattern: protocol, host, port, path and query, each null when not
 * given. In a pattern a null part matches anything, and the host, port, path and query may hold the
 * wildcards '*' (any characters) and '?' (one character). The text form is
 * {@code protocol://host:port/path?query}, each part optional; a '?' before the path is a wildcard.
 */
@XStreamAlias("location")
public class Location implements Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private String protocol;
  private String host;
  private String port;
  private String path;
  private String query;
  
  public Location() {
  }
  
  public Location(String pattern) {
    // A null pattern throws NullPointerException.
    String s = pattern.trim();
    int index = s.indexOf("://");
    if (index != -1) {
      protocol = s.substring(0, index);
      s = s.substring(index + 3);
    }
    // The query is searched for only from the first '/', so a '?' before the path stays in the
    // host as a wildcard. For example, "a?c.com/x?y" gives host "a?c.com", path "/x" and query
    // "y". With no '/', there is no query at all.
    int pathStart = s.indexOf('/');
    int queryStart = s.indexOf('?', pathStart == -1 ? s.length() : pathStart);
    if (queryStart != -1) {
      query = s.substring(queryStart + 1);
      s = s.substring(0, queryStart);
    }
    if (pathStart != -1) {
      path = s.substring(pathStart);
      s = s.substring(0, pathStart);
    }
    index = s.lastIndexOf(':');
    // Comparing with the last ']' keeps the colons of a bracketed IPv6 host out of the port:
    // "[::1]:8080" gives port "8080", and "[::1]" gives no port.
    if (index > s.lastIndexOf(']')) {
      port = s.substring(index + 1);
      s = s.substring(0, index);
    }
    host = s;
    // Empty parts become null so they match anything, and "host:" equals "host".
    protocol = emptyToNull(protocol);
    host = emptyToNull(host);
    port = emptyToNull(port);
    path = emptyToNull(path);
    query = emptyToNull(query);
  }
  
  /**
   * Parts are kept as given; unlike the parsing constructor, this one does not turn empty strings
   * into null.
   */
  public Location(String protocol, String host, String port, String path, String query) {
    this.protocol = protocol;
    this.host = host;
    this.port = port;
    this.path = path;
    this.query = query;
  }
  
  public static Location parse(String pattern) {
    return new Location(pattern);
  }
  
  private static String emptyToNull(String s) {
    return s == null || s.length() == 0 ? null : s;
  }
  
  public String getProtocol() {
    return protocol;
  }
  
  public String getHost() {
    return host;
  }
  
  public String getPort() {
    return port;
  }
  
  public String getPath() {
    return path;
  }
  
  public String getQuery() {
    return query;
  }
  
  /** "host:port", "host" when no port is given, or null when no host is given. */
  public String getHostAndPort() {
    if (host == null) {
      return null;
    }
    return port != null ? host + ":" + port : host;
  }
  
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The parts are compared literally, so wildcards are not expanded here; that is
    // LocationMatcher's job.
    if (!(o instanceof Location)) {
      return false;
    }
    Location l = (Location) o;
    return Objects.equals(protocol, l.protocol) && Objects.equals(host, l.host) && Objects.equals(port, l.port)
        && Objects.equals(path, l.path) && Objects.equals(query, l.query);
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(protocol, host, port, path, query);
  }
  
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    if (protocol != null) {
      sb.append(protocol).append("://");
    }
    // A null host is written as the wildcard "*".
    sb.append(host != null ? host : "*");
    if (port != null) {
      sb.append(':').append(port);
    }
    if (path != null) {
      // A path set through the constructor may lack its leading '/', so one is added to keep it
      // apart from the host.
      sb.append(path.startsWith("/") ? "" : "/").append(path);
    }
    if (query != null) {
      sb.append('?').append(query);
    }
    return sb.toString();
  }
}
