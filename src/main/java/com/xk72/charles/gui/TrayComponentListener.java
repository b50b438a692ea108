/*
 * Relabels the tray's show/hide item when the frame component is hidden or shown, so the item
 * offers the opposite of the frame's visibility.
 */
package com.xk72.charles.gui;

import java.awt.MenuItem;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class TrayComponentListener extends ComponentAdapter {
  private MenuItem item;

  TrayComponentListener(final MenuItem item) {
    this.item = item;
  }

  @Override
  public final void componentHidden(ComponentEvent e) {
    item.setLabel("Show Charles");
  }

  @Override
  public final void componentShown(ComponentEvent e) {
    item.setLabel("Hide Charles");
  }
}
