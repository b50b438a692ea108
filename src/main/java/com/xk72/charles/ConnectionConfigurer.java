package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.proxy.ProxyConfiguration2;
import com.xk72.proxy.context.DefaultProxyConnectionContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies the settings that shape each connection to a new connection context.
 */
public final class ConnectionConfigurer {

  private ConnectionConfigurer() {
  }

  /** Slows the context's exchanges to the throttle settings whenever the proxy is throttling. */
  public static void applyThrottling(DefaultProxyConnectionContext context, ThrottlingConfiguration cfg) {
    context.setProxyListener(new ThrottlingListener(cfg, context.getProxyListener()));
  }

  /** Sends http and https requests through the upstream proxies set for them, while external proxies are on. */
  public static void applyExternalProxy(DefaultProxyConnectionContext context, ExternalProxyConfiguration cfg) {
    for (String scheme : new String[] {"http", "https"}) {
      ProxyConfiguration2 proxy = cfg.isEnabled() ? cfg.getConfiguration(scheme) : null;
      if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
        boolean auth = proxy.isRequiresAuthentication();
        context.setUpstreamProxy(scheme, proxy.getHost(), proxy.getPort(), auth ? proxy.getUsername() : null, auth ? proxy.getPassword() : null);
      } else {
        context.setUpstreamProxy(scheme, null, -1, null, null);
      }
    }
    List<String> bypass = new ArrayList<String>(cfg.getBypassDomains());
    if (cfg.isAlwaysBypassLocalhost()) {
      bypass.add("localhost");
      bypass.add("127.0.0.1");
    }
    context.setUpstreamProxyBypass(bypass);
  }
}
