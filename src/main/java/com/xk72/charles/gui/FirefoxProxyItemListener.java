/*
 * Toggles the proxy handled by FirefoxProxyManager from the tray, deciding from the manager's
 * current state rather than the event's.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.gui.menus.ProxyMenu;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FirefoxProxyItemListener implements ItemListener {
  private CheckboxMenuItem item;

  FirefoxProxyItemListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    if (!FirefoxProxyManager.isProxyEnabled()) {
      // Enabling can fail; the user is then told the proxy servers are inactive.
      if (!ProxyControl.enableFirefoxProxy(true)) {
        ProxyMenu.reportProxyServersInactive();
      }
    } else {
      FirefoxProxyManager.disableProxy();
    }

    // Resyncs the box to the real state, so a failed enable leaves it unchecked even though the
    // click checked it.
    item.setState(FirefoxProxyManager.isProxyEnabled());
  }
}
