package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Hands the popup's location to a location using tool when its item is chosen.
 */
final class UsingToolItemListener implements ItemListener {
  private final AbstractModelNodePopupMenu menu;
  private final LocationUsingTool tool;

  UsingToolItemListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) {
    this.menu = menu;
    this.tool = tool;
  }

  public final void itemStateChanged(ItemEvent e) {
    // Uses the location on every state change, whether selected or deselected.
    menu.useLocation(tool);
  }
}
