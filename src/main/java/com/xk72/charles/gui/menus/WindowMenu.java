/*
 * A window menu to which the frame adds its own extra items.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;

public class WindowMenu extends AbstractWindowMenu {
  public WindowMenu(String title, CharlesFrame frame) {
    super(title);
    frame.addExtraWindowMenuItems(this);
  }
}
