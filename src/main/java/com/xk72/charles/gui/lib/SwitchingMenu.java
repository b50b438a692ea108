package com.xk72.charles.gui.lib;

import javax.swing.JMenu;

/**
 * A menu whose items are replaced by the current view.
 */
public class SwitchingMenu extends JMenu {
  public SwitchingMenu(String name) {
    super(name);
  }
}
