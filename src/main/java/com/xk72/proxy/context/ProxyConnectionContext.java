package com.xk72.proxy.context;

import com.xk72.proxy.ProxyEventSource;
import com.xk72.proxy.ProxyHostMatcher;

/**
 * What one client connection (or one repeat) works in: it fires the events and knows the upstream
 * proxy. release() ends it.
 */
public interface ProxyConnectionContext extends ProxyEventSource, ProxyHostMatcher {

  void release();
}
