package com.xk72.proxy.context;

import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyHostMatcher;

import java.net.InetSocketAddress;

/**
 * What one client connection (or one repeat) works in: it fires the events and knows the upstream
 * proxies. release() ends it.
 */
public interface ProxyConnectionContext extends ProxyEventSource, ProxyHostMatcher {

  /** The upstream proxy (unresolved) that requests to the host with this protocol go through, or null. */
  InetSocketAddress getUpstreamProxy(String host, String protocol);

  /** The Proxy-Authorization value for the upstream proxy of this protocol, or null. */
  String getUpstreamProxyAuthorization(String protocol);

  void release();
}
