package com.xk72.proxy;

/**
 * Tells whether requests to a host go through an upstream proxy.
 */
public interface ProxyHostMatcher {

  /**
   * The default context matches the protocol ignoring case.
   */
  boolean usesUpstreamProxy(String host, String protocol);
}
