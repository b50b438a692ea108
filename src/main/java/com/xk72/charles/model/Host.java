package com.xk72.charles.model;

import com.xk72.net.Location;

/**
 * A protocol, host name and port (-1 for the protocol's default) under a Session. It is the root
 * Path of the URLs recorded for it.
 */
public class Host extends Path {
  private static final long serialVersionUID = 1L;
  private final String protocol;
  private final String hostName;
  private final int port;

  public Host(String protocol, String hostName, int port) {
    // A host is the root of its paths, so its own path segment is empty.
    super("");
    this.protocol = protocol;
    this.hostName = hostName;
    this.port = port;
  }

  public String getProtocol() {
    return protocol;
  }

  public String getHostName() {
    return hostName;
  }

  public int getPort() {
    return port;
  }

  /**
   * The port connected to, as text: the port, or the protocol's default when it is -1.
   */
  public String getActualPort() {
    return actualPort(protocol, port);
  }

  static String actualPort(String protocol, int port) {
    // A port of -1 gives 443 for "https" in any case and 80 for anything else, null included.
    return String.valueOf(port != -1 ? port : "https".equalsIgnoreCase(protocol) ? 443 : 80);
  }

  boolean isFor(String protocol, String hostName, int port) {
    // Ports are compared as given, so a host with -1 is not the host for port 80. Names and
    // protocols ignore case, and null matches only null.
    return this.port == port && equal(this.protocol, protocol) && equal(this.hostName, hostName);
  }

  private static boolean equal(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  @Override
  String getFullPath() {
    return "/";
  }

  @Override
  public Location toLocation() {
    return new Location(protocol, hostName, getActualPort(), null, null);
  }

  @Override
  public String toString() {
    return protocol + "://" + hostName + (port != -1 ? ":" + port : "");
  }
}
