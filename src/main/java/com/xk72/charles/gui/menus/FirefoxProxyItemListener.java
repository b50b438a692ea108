package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.firefox.FirefoxProxyManager;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Turns the Firefox Proxy check item into enabling or disabling the Firefox proxy.
 */
final class FirefoxProxyItemListener implements ItemListener {
  FirefoxProxyItemListener(ProxyMenu proxyMenu) {

  }

  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      // A false result is reported as inactive proxy servers; the check mark follows the real state.
      if (!ProxyControl.enableFirefoxProxy(true)) {
        ProxyMenu.reportProxyServersInactive();
      }
      ((javax.swing.AbstractButton) e.getItem()).setSelected(FirefoxProxyManager.isProxyEnabled());
    }
    else {
      FirefoxProxyManager.disableProxy();
    }
  }
}
