/*
 * Relabels the tray's show/hide item when the application itself is shown or hidden on Mac OS, so
 * the item offers the opposite action.
 */
package com.xk72.charles.gui;

import com.xk72.charles.macosx.MacOsVisibilityListener;

import java.awt.MenuItem;

final class MacOsTrayListener implements MacOsVisibilityListener {
  private MenuItem item;

  MacOsTrayListener(MenuItem item) {
    this.item = item;
  }

  @Override
  public final void applicationShown() {
    item.setLabel("Hide Charles");
  }

  @Override
  public final void applicationHidden() {
    item.setLabel("Show Charles");
  }
}
