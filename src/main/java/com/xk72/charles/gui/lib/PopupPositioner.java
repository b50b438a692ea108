package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/**
 * Shows a component in a popup at a point of another component; the popup is moved to stay on the
 * screen.
 */
public class PopupPositioner {
  private PopupPositioner() {
  }

  public static void showPopup(JComponent content, Component invoker, Point point) {
    JPopupMenu popup = new JPopupMenu();
    popup.add(content);
    // The point is in the invoker's coordinates. JPopupMenu.show moves the popup so that it fits
    // on the screen.
    popup.show(invoker, point.x, point.y);
  }
}
