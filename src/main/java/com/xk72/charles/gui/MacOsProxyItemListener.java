/*
 * Toggles the Mac OS system proxy from the tray, deciding from the manager's current state rather
 * than from the checkbox state the event carries.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.gui.menus.ProxyMenu;
import com.xk72.charles.macosx.MacOSXProxyManager;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MacOsProxyItemListener implements ItemListener {
  private CheckboxMenuItem item;

  MacOsProxyItemListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    if (!MacOSXProxyManager.getInstance().isProxyEnabled()) {
      // Enabling can fail; the user is then told the proxy servers are inactive.
      if(!ProxyControl.enableMacOSXProxy()) {
        ProxyMenu.reportProxyServersInactive();
      }
    }
    else {
      MacOSXProxyManager.getInstance().disableProxy();
    }

    // Resyncs the box to the real state, so a failed enable leaves it unchecked even though the
    // click checked it.
    item.setState(MacOSXProxyManager.getInstance().isProxyEnabled());
  }
}
