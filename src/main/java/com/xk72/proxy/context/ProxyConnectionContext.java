package com.xk72.proxy.context;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyHostMatcher;
import com.xk72.proxy.io.Throttle;

import java.io.IOException;
import java.net.InetSocketAddress;

import javax.net.ssl.KeyManager;

/**
 * What one client connection (or one repeat) works in: it fires the events and knows the upstream
 * proxies. release() ends it.
 */
public interface ProxyConnectionContext extends ProxyEventSource, ProxyHostMatcher {

  /** The upstream proxy (unresolved) that requests to the host with this protocol go through, or null. */
  InetSocketAddress getUpstreamProxy(String host, String protocol);

  /** The Proxy-Authorization value for the upstream proxy of this protocol, or null. */
  String getUpstreamProxyAuthorization(String protocol);

  /**
   * The Proxy-Authorization answer to the upstream proxy's NTLM challenge: "NTLM" starts the
   * handshake, "NTLM base64" finishes it. Null when there is nothing to answer with.
   */
  String answerUpstreamProxyChallenge(String protocol, String challenge) throws IOException;

  /** How a new connection to the remote server for the event is slowed, or null. */
  Throttle newThrottle(ProxyEvent event);

  /** The keys of the client certificate that TLS to the event's host presents, or null for none. */
  KeyManager[] getClientKeyManagers(ProxyEvent event);

  /**
   * Drops the listener and the filter chain. Events fired after this reach no callbacks.
   */
  void release();
}
