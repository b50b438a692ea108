package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Filters the sequence again when the focused hosts change while it shows only focused hosts.
 */
final class HostFocusListener implements PropertyChangeListener {
  private final AbstractSessionFrame frame;

  HostFocusListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Only a sequence filtered by focus depends on the hosts. Otherwise the change leaves it as it
    // is.
    if (frame.sequenceFocusFilter.isSelected()) {
      frame.scheduleFilter();
    }
  }
}
