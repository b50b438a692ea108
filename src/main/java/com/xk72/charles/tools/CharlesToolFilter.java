package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.ProxyListener;

/**
 * A tool's part in the proxy: a listener in the filter chain, which runs filters in ascending order.
 */
public interface CharlesToolFilter extends ProxyListener {

  /** Takes the tool's current configuration. */
  void update(Configuration configuration);

  /**
   * Lower values run earlier in the chain.
   */
  int getOrder();
}
