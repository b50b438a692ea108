/*
 * Holds whether upstream proxies are used, one proxy setting per scheme, the bypassed hosts and a
 * localhost bypass flag. Only the enabled switch reports changes. It does so through a
 * PropertyChangeSupport that is created lazily and is transient, so listeners are not serialized
 * and the helper is rebuilt on first use after deserialization.
 */
package com.xk72.charles.config;

import com.xk72.proxy.ProxyConfiguration2;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The upstream proxies the proxy sends its own requests through, one per scheme: "http", "https" and "socks".
 */
public class ExternalProxyConfiguration implements Configuration {
  private boolean enabled;
  private Map<String, ProxyConfiguration2> configurations = new HashMap<>();
  private List<String> bypassDomains = new ArrayList<>();
  private boolean alwaysBypassLocalhost = true;
  private transient PropertyChangeSupport changes;

  public ExternalProxyConfiguration() {
    // The constructor fills all three schemes, so getConfiguration returns a setting for each of
    // them unless setConfiguration later stores null under that key.
    for (String scheme : new String[] {"http", "https", "socks"}) {
      configurations.put(scheme, new ProxyConfiguration2());
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    // firePropertyChange does nothing when the old and new values are equal, so setting the same
    // value notifies no one.
    changes().firePropertyChange("enabled", old, enabled);
  }

  public ProxyConfiguration2 getConfiguration(String scheme) {
    return configurations.get(scheme);
  }

  public void setConfiguration(String scheme, ProxyConfiguration2 configuration) {
    configurations.put(scheme, configuration);
  }

  /** The hosts reached without an external proxy. */
  public List<String> getBypassDomains() {
    return bypassDomains;
  }

  public void setBypassDomains(List<String> bypassDomains) {
    // A null argument clears the list instead of being stored.
    this.bypassDomains = bypassDomains == null ? new ArrayList<>() : new ArrayList<>(bypassDomains);
  }

  public boolean isAlwaysBypassLocalhost() {
    return alwaysBypassLocalhost;
  }

  public void setAlwaysBypassLocalhost(boolean alwaysBypassLocalhost) {
    this.alwaysBypassLocalhost = alwaysBypassLocalhost;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes().addPropertyChangeListener(listener);
  }

  private PropertyChangeSupport changes() {
    if (changes == null) {
      changes = new PropertyChangeSupport(this);
    }
    return changes;
  }
}
