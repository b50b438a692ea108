/*
 * Relabels the tray's show/hide item when the frame is iconified or restored, so the item offers
 * the opposite of the window's state.
 */
package com.xk72.charles.gui;

import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class TrayWindowListener extends WindowAdapter {
  private MenuItem item;

  TrayWindowListener(MenuItem item) {
    this.item = item;
  }

  @Override
  public final void windowDeiconified(WindowEvent e) {
    item.setLabel("Hide Charles");
  }

  @Override
  public final void windowIconified(WindowEvent e) {
    item.setLabel("Show Charles");
  }
}
