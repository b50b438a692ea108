package com.xk72.proxy.http;

/**
 * HTTP rules shared by the exchange and the listeners.
 */
public final class HttpUtils {

  private HttpUtils() {
  }

  public static class UnsupportedProtocolException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnsupportedProtocolException(String protocol) {
      super("Unsupported protocol: " + protocol);
    }
  }

  /** 80 for http and 443 for https. */
  public static int getDefaultPort(String protocol) throws UnsupportedProtocolException {
    // A null protocol matches neither scheme and throws UnsupportedProtocolException.
    if (HttpConstants.HTTP_SCHEME.equalsIgnoreCase(protocol)) {
      return 80;
    } else if (HttpConstants.HTTPS_SCHEME.equalsIgnoreCase(protocol)) {
      return 443;
    }
    throw new UnsupportedProtocolException(protocol);
  }

  /** Whether the header names the value in its comma-separated list, ignoring case. */
  public static boolean hasToken(HttpFields header, String name, String token) {
    // A missing header gives false. A value such as "gzip, chunked" holds the token "chunked".
    String[] values = header.getFieldValues(name);
    if (values != null) {
      for (String value : values) {
        for (String part : value.split(",")) {
          if (part.trim().equalsIgnoreCase(token)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Whether the connection stays open after this message: HTTP/1.1 unless it says "close",
   * HTTP/1.0 only when it says "keep-alive" (in Connection or Proxy-Connection).
   */
  public static boolean isKeepAlive(HttpFields header) {
    // "close" in either header wins over the HTTP version and over any keep-alive token.
    if (hasToken(header, HttpConstants.CONNECTION, HttpConstants.CLOSE) || hasToken(header, HttpConstants.PROXY_CONNECTION, HttpConstants.CLOSE)) {
      return false;
    }
    // For example, HTTP/1.0 with "Connection: Keep-Alive" stays open, while plain HTTP/1.0 closes.
    return header.getHttpVersion() >= 1.1 || hasToken(header, HttpConstants.CONNECTION, HttpConstants.KEEP_ALIVE)
        || hasToken(header, HttpConstants.PROXY_CONNECTION, HttpConstants.KEEP_ALIVE);
  }

  /** Whether a response to this method with this status has a body. */
  public static boolean hasResponseBody(String method, int status) {
    // HEAD, 1xx, 204 and 304 have no body. A missing status (-1) counts as having one.
    return !HttpConstants.HEAD.equalsIgnoreCase(method) && (status < 100 || status >= 200)
        && status != HttpConstants.STATUS_NO_CONTENT && status != HttpConstants.STATUS_NOT_MODIFIED;
  }
}
