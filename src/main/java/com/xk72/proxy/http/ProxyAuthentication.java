package com.xk72.proxy.http;

/**
 * Proxy credentials in a request header.
 */
public final class ProxyAuthentication {

  private ProxyAuthentication() {
  }

  /** Whether the request already carries proxy credentials. */
  public static boolean isAuthenticated(HttpFields requestHeader) {
    // Any Proxy-Authorization field counts, whatever its scheme or value.
    return requestHeader.getField(HttpConstants.PROXY_AUTHORIZATION) != null;
  }
}
