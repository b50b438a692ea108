/*
 * Holds the focused hosts as a list of location patterns and tells listeners when it is replaced;
 * isFocused matches a host's location against whichever list is in force.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.model.Host;
import com.xk72.net.LocationMatch;
import com.xk72.net.LocationMatcher;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * The hosts the session windows focus on; listeners hear "hosts" when the list changes.
 */
public class FocusManager {

  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  /**
   * Replaced whole, never changed in place, so isFocused sees either the old list or the new one.
   */
  private volatile List<LocationMatch> hosts = new ArrayList<LocationMatch>();

  public void setHosts(LocationPatternConfiguration hosts) {
    this.hosts = new ArrayList<LocationMatch>(hosts.getLocationPatterns());
    // With a null old value the event fires even when the patterns are unchanged.
    changes.firePropertyChange("hosts", null, hosts);
  }

  public boolean isFocused(Host host) {
    return LocationMatcher.matches(host.toLocation(), hosts);
  }

  public void addFocusListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public void removeFocusListener(PropertyChangeListener listener) {
    changes.removePropertyChangeListener(listener);
  }
}
