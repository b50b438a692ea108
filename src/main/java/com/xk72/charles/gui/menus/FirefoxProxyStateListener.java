package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

/**
 * Mirrors changes of the Firefox proxy "enabled" property into the check item.
 */
final class FirefoxProxyStateListener implements PropertyChangeListener {
  private JCheckBoxMenuItem menuItem;
  private ItemListener listener;

  FirefoxProxyStateListener(JMenu proxyMenu, JCheckBoxMenuItem firefoxProxyItem, ItemListener listener) {
    this.menuItem = firefoxProxyItem;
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
