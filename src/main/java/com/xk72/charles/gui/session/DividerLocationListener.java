package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JSplitPane;

/**
 * Remembers where the divider was moved to, for the split's current orientation.
 */
final class DividerLocationListener implements PropertyChangeListener {
  private final AbstractSessionFrame frame;
  private final UserInterfaceConfiguration ui;

  DividerLocationListener(AbstractSessionFrame frame, UserInterfaceConfiguration ui) {
    this.frame = frame;
    this.ui = ui;
  }

  public void propertyChange(PropertyChangeEvent e) {
    int location = ((Number) e.getNewValue()).intValue();
    if (location <= 0 || !frame.splitPane.isShowing()) {
      return;
    }
    String key = frame.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT ? AbstractSessionFrame.horizontalDividerKey : AbstractSessionFrame.verticalDividerKey;
    ui.setIntProperty(key, location);
  }
}
