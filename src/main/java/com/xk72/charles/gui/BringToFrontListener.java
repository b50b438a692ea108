/*
 * Asks the main frame to come to the front; the tray icon and the show/hide item's fallback share
 * one instance.
 */
package com.xk72.charles.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BringToFrontListener implements ActionListener {
  private CharlesFrame frame;

  BringToFrontListener(CharlesFrame frame) {
    this.frame = frame;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    frame.bringToFront();
  }
}
