package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Lays the frame out again when a navigator layout setting changes.
 */
final class NavLayoutListener implements PropertyChangeListener {
  private final AbstractSessionFrame frame;

  NavLayoutListener(AbstractSessionFrame frame, byte unused) {
    this.frame = frame;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Any change to a watched setting lays the frame out again. The event itself is not read.
    frame.updateOrientation();
  }
}
