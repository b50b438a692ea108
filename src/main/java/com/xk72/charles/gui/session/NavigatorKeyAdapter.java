/*
 * Lets a plain Tab in a navigator switch to the other navigator tab and move keyboard focus to
 * that navigator.
 */
package com.xk72.charles.gui.session;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Keys in the navigators: Tab switches between Structure and Sequence.
 */
final class NavigatorKeyAdapter extends KeyAdapter {
  private final AbstractSessionFrame frame;

  NavigatorKeyAdapter(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    // Tab with any modifier, such as Shift, is not handled here.
    if (e.getKeyCode() == KeyEvent.VK_TAB && e.getModifiersEx() == 0) {
      frame.toggleNavTab();
      frame.activeNavigator().getComponent().requestFocusInWindow();
      e.consume();
    }
  }
}
