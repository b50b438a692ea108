package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.win32.WindowsProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the Windows Proxy check item into enabling or disabling the system proxy.
 */
final class WindowsProxyItemListener implements ItemListener {
  WindowsProxyItemListener(ProxyMenu proxyMenu) {

  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // A false result is reported as inactive proxy servers; the check mark follows the real state.
      if (!ProxyControl.enableWindowsProxy()) {
        ProxyMenu.reportProxyServersInactive();
      }
      ((javax.swing.AbstractButton) e.getItem()).setSelected(WindowsProxyManager.isProxyEnabled());
    }
    else {
      WindowsProxyManager.disableProxy();
    }
  }
}
