/*
 * Updates the Mac OS X Proxy check box from the manager's "proxyEnabled" property and ignores
 * other property names. The new value must be a Boolean, because it is cast and unboxed before
 * being passed to setSelected.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class MacProxyStateListener implements PropertyChangeListener {
  private JCheckBoxMenuItem menuItem;
  private ItemListener listener;

  MacProxyStateListener(ProxyMenu proxyMenu, JCheckBoxMenuItem macProxyItem, ItemListener listener) {
    this.menuItem = macProxyItem;
    this.listener = listener;
  }

  public final void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("proxyEnabled")) {
      // detach the item listener so syncing the check state does not toggle the proxy again
      menuItem.removeItemListener(listener);
      menuItem.setSelected((Boolean) e.getNewValue());
      menuItem.addItemListener(listener);
    }
  }
}
