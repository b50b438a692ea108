package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Remembers the selected navigator tab, lays the frame out for it and shows its selection.
 */
final class NavTabsChangeListener implements ChangeListener {
  private final AbstractSessionFrame frame;
  private final UserInterfaceConfiguration ui;

  NavTabsChangeListener(AbstractSessionFrame frame, UserInterfaceConfiguration ui) {
    this.frame = frame;
    this.ui = ui;
  }

  public void stateChanged(ChangeEvent e) {
    int index = frame.navTabs.getSelectedIndex();
    // getSelectedIndex is -1 when no tab is selected, and then nothing is stored. The layout is
    // updated either way.
    if (index >= 0) {
      // The tab's title is stored as the mode, not its index.
      ui.setProperty(AbstractSessionFrame.navTabsModeKey, frame.navTabs.getTitleAt(index));
    }
    frame.updateOrientation();
  }
}
