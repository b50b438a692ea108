/*
 * Splits a status line into a version that must start with "HTTP/", a numeric status and an
 * optional reason, which is empty when missing.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

/**
 * A status line: "HTTP/1.1 200 OK".
 */
public class ResponseFirstLine {

  private final String protocolVersion;
  private final int status;
  private final String reason;

  public ResponseFirstLine(HttpFields header, String line) throws ProxyException {
    // The limit of 3 keeps the spaces inside the reason: "HTTP/1.1 404 Not Found" gives the parts
    // "HTTP/1.1", "404" and "Not Found".
    String[] parts = line == null ? new String[0] : line.trim().split(" +", 3);
    if (parts.length < 2 || !parts[0].startsWith("HTTP/")) {
      throw new ProxyException("Invalid status line: " + line);
    }
    protocolVersion = parts[0];
    try {
      status = Integer.parseInt(parts[1]);
    } catch (NumberFormatException e) {
      throw new ProxyException("Invalid status in: " + line);
    }
    reason = parts.length > 2 ? parts[2] : "";
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  public int getStatus() {
    return status;
  }

  public String getReason() {
    return reason;
  }

  @Override
  public String toString() {
    return protocolVersion + " " + status + (reason.length() > 0 ? " " + reason : "");
  }
}
