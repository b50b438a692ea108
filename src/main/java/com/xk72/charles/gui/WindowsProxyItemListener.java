/*
 * Toggles the Windows system proxy from the tray, deciding from the manager's current state rather
 * than from the checkbox state the event carries.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.win32.WindowsProxyManager;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class WindowsProxyItemListener implements ItemListener {
  private CheckboxMenuItem item;

  WindowsProxyItemListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    if (!WindowsProxyManager.isProxyEnabled()) {
      // Enabling can fail; the user is then told the proxy servers are inactive.
      if(!ProxyControl.enableWindowsProxy()) {
        ProxyMenu.reportProxyServersInactive();
      }
    }
    else {
      WindowsProxyManager.disableProxy();
    }

    // Resyncs the box to the real state, so a failed enable leaves it unchecked even though the
    // click checked it.
    item.setState(WindowsProxyManager.isProxyEnabled());
  }
}
