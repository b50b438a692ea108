package com.xk72.charles;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.lib.KeyedCertificate;
import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyConfiguration2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.io.Throttle;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * Applies the settings that shape each connection to a new connection context.
 */
public final class ConnectionConfigurer {

  /** The keys of each client certificate file, loaded once. */
  private static final Map<String, KeyManager[]> CLIENT_KEYS = new ConcurrentHashMap<String, KeyManager[]>();

  /**
   * Static helpers only.
   */
  private ConnectionConfigurer() {
  }

  /**
   * Slows each connection to a remote server, while the proxy is throttling, by the throttle setting
   * in force for its host when it was opened: the global one, or with selected hosts a listed host's
   * own (the global one when it has none), and none for hosts not listed.
   */
  public static void applyThrottling(DefaultProxyConnectionContext context, ThrottlingConfiguration cfg) {
    // Runs for each new connection, so the setting is chosen then; later changes to cfg reach only
    // later connections.
    context.setThrottles(event -> {
      ThrottleSetting setting = settingFor(cfg, event);
      return setting == null ? null : new Throttle() {
        protected boolean isThrottling() {
          // Read live from the proxy manager, not captured, so switching throttling is not fixed
          // at connection time.
          return CharlesContext.getInstance().getProxyManager().isThrottling();
        }

        protected double bytesPerSecond(boolean down) {
          // x1000/8 turns kilobits into bytes and /100 applies the percentage: 1024 at 50% gives
          // 1024*50*1000/8/100 = 64,000 bytes per second.
          return down ? setting.getBandwidthDown() * setting.getUtilisationDown() * 1000 / 8 / 100 : setting.getBandwidthUp() * setting.getUtilisationUp() * 1000 / 8 / 100;
        }

        protected int latencyMillis() {
          return setting.getLatency();
        }

        protected int mtu() {
          return setting.getMtu();
        }
      };
    });
  }

  private static ThrottleSetting settingFor(ThrottlingConfiguration cfg, ProxyEvent event) {
    // Without selected hosts every connection takes the global setting.
    if (!cfg.isSelectedHosts()) {
      return cfg.getGlobalThrottleSetting();
    }
    // The first listed host that matches wins, so list order matters.
    for (ThrottleHost host : cfg.getHosts().getList()) {
      LocationMatchable pattern = host::getLocation;
      if (LocationMatcher.matches(event.toLocation(), Collections.singletonList(pattern))) {
        return host.getThrottle() != null ? host.getThrottle() : cfg.getGlobalThrottleSetting();
      }
    }
    // A host not listed gets null, which means no Throttle for that connection.
    return null;
  }

  /**
   * Sends requests through the http, https and socks upstream proxies set, while external proxies are
   * on, except to the bypass domains (and this machine when it is always bypassed).
   */
  public static void applyExternalProxy(DefaultProxyConnectionContext context, ExternalProxyConfiguration cfg) {
    // Every scheme is set on each call, and cleared to a null host and port -1 otherwise, so
    // nothing set before stays on the context.
    for (String scheme : new String[] {"http", "https", "socks"}) {
      ProxyConfiguration2 proxy = cfg.isEnabled() ? cfg.getConfiguration(scheme) : null;
      // No host, or a port of 0 or less, counts as not set.
      if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
        boolean auth = proxy.isRequiresAuthentication();
        // Credentials are passed only when the proxy requires authentication.
        context.setUpstreamProxy(scheme, proxy.getHost(), proxy.getPort(), auth ? proxy.getDomain() : null, auth ? proxy.getUsername() : null, auth ? proxy.getPassword() : null);
      } else {
        context.setUpstreamProxy(scheme, null, -1, null, null, null);
      }
    }
    // Copied, so adding the local names does not change the configuration's list.
    List<String> bypass = new ArrayList<String>(cfg.getBypassDomains());
    if (cfg.isAlwaysBypassLocalhost()) {
      // The name and IPv4 loopback only; "::1" is not added.
      bypass.add("localhost");
      bypass.add("127.0.0.1");
    }
    context.setUpstreamProxyBypass(bypass);
  }

  /** TLS to a host that matches a configured location presents that location's PKCS#12 certificate. */
  public static void applyClientCertificates(DefaultProxyConnectionContext context, ClientSSLCertificatesConfiguration cfg) {
    context.setClientCertificates(event -> {
      for (ClientSSLCertificate certificate : cfg.getCertificates()) {
        LocationMatchable pattern = certificate::getLocation;
        // Entries without a path are skipped; the first matching entry decides even when its file
        // fails to load, and later entries are not tried.
        if (certificate.getCertificatePath() != null && LocationMatcher.matches(event.toLocation(), Collections.singletonList(pattern))) {
          return loadClientKeys(new File(certificate.getCertificatePath()));
        }
      }
      return null;
    });
  }

  /**
   * The certificate file's keys, loaded by the context's PKCS#12 loader (which asks for its
   * password); a file that cannot be read is reported there and presents nothing.
   */
  private static KeyManager[] loadClientKeys(File file) {
    // Keyed by absolute path, so different relative paths to the same file share one entry.
    KeyManager[] keys = CLIENT_KEYS.get(file.getAbsolutePath());
    // Nothing is cached on failure, so the next matching connection loads again.
    if (keys == null) {
      Collection<KeyedCertificate> certificates = CharlesContext.getInstance().getPCKS12CertificateLoader().loadCertificates(file, "Client SSL Certificate");
      if (certificates != null) {
        try {
          // Only the first certificate in the file is used.
          KeyedCertificate certificate = certificates.iterator().next();
          KeyStore store = KeyStore.getInstance("PKCS12");
          // load(null, null) makes an empty in-memory store; setKeyEntry needs a loaded store.
          store.load(null, null);
          // The entry and factory.init both use an empty password; the two must match for the key
          // to be read.
          store.setKeyEntry("client", certificate.getKey(), new char[0], certificate.getCertificateChain());
          KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
          factory.init(store, new char[0]);
          keys = factory.getKeyManagers();
          CLIENT_KEYS.put(file.getAbsolutePath(), keys);
        } catch (IOException | GeneralSecurityException e) {
          CharlesContext.getInstance().error("Client Certificate", "The client certificate could not be loaded from " + file, e);
        }
      }
    }
    return keys;
  }
}
