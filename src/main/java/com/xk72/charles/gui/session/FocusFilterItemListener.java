package com.xk72.charles.gui.session;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Filters the sequence again when the "Focussed" box is ticked or cleared.
 */
final class FocusFilterItemListener implements ItemListener {
  private final AbstractSessionFrame frame;

  FocusFilterItemListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public void itemStateChanged(ItemEvent e) {
    frame.scheduleFilter();
  }
}
