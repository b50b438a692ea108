/*
 * Reacts to changes of the user interface configuration by property name, copying the new value
 * into the frame; other property names are ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.session.cache.SessionNodeCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Applies the sequence settings when they change: auto-scroll, regex filtering and the cap on
 * transactions.
 */
final class UserInterfaceConfigurationListener implements PropertyChangeListener {
  private final AbstractSessionFrame frame;

  UserInterfaceConfigurationListener(AbstractSessionFrame frame, byte unused) {
    this.frame = frame;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // The event's source must be the user interface configuration, or the cast fails.
    UserInterfaceConfiguration ui = (UserInterfaceConfiguration) e.getSource();
    String name = e.getPropertyName();
    if ("autoScroll".equals(name)) {
      frame.autoScrollSequence = ui.isAutoScroll();
    }
    else if ("sequence.filterRegex".equals(name)) {
      frame.sequenceFilterRegex = ui.getBooleanProperty(name, false);
      // Switching regex mode changes how the same keyword matches, so the sequence is filtered
      // again.
      frame.scheduleFilter();
    }
    else if ("sequence.maxTransactions".equals(name)) {
      ((SessionNodeCache) frame.sequenceNav.getDataSource()).setMaxSize(ui.getIntProperty(name, 0));
    }
  }
}
