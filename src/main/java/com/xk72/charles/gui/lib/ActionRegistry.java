package com.xk72.charles.gui.lib;

/**
 * The shared menu actions and menus that the selected view retargets to itself.
 */
public interface ActionRegistry {
  MenuAction getAction(String command);

  SwitchingMenu getMenu(String name);

  /**
   * True when the view is the one the shared actions now act for.
   */
  boolean isCurrentView(SwitchableView view);

  void reset();
}
