/*
 * Syncs a proxy check box with its manager's "enabled" property, and both the Windows and Firefox
 * items use it. On each change it sets the check mark from the new value, which must be a Boolean
 * because it is unboxed; other property names are ignored.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class WindowsProxyStateListener implements PropertyChangeListener {
  private JCheckBoxMenuItem menuItem;
  private ItemListener listener;

  WindowsProxyStateListener(ProxyMenu proxyMenu, JCheckBoxMenuItem proxyItem, ItemListener listener) {
    this.menuItem = proxyItem;
    this.listener = listener;
  }

  public final void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("enabled")) {
      // detach the item listener so syncing the check state does not toggle the proxy again
      menuItem.removeItemListener(listener);
      menuItem.setSelected((Boolean) e.getNewValue());
      menuItem.addItemListener(listener);
    }
  }
}
