/*
 * Copies the proxy manager's throttling value onto the check box. It is registered for the
 * "throttling" property only, so the new value is read as a Boolean.
 */
package com.xk72.charles.gui.menus;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JMenuItem;

final class ThrottlingStateListener implements PropertyChangeListener {
  private JMenuItem menuItem;

  ThrottlingStateListener(ProxyMenu proxyMenu, JMenuItem throttleMenuItem) {
    this.menuItem = throttleMenuItem;
  }

  public final void propertyChange(PropertyChangeEvent e) {
    menuItem.setSelected((Boolean) e.getNewValue());
  }
}
