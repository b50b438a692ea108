package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.macosx.MacOSXProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the Mac OS X Proxy check item into enabling or disabling the system proxy.
 */
final class MacProxyItemListener implements ItemListener {

  MacProxyItemListener(ProxyMenu proxyMenu) {

  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // A false result is reported as inactive proxy servers; the check mark follows the real state.
      if (!ProxyControl.enableMacOSXProxy()) {
        ProxyMenu.reportProxyServersInactive();
      }
      ((javax.swing.AbstractButton) e.getItem()).setSelected(MacOSXProxyManager.getInstance().isProxyEnabled());
    }
    else {
      MacOSXProxyManager.getInstance().disableProxy();
    }
  }

}
