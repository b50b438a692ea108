package com.xk72.charles.gui.menus;

import com.xk72.charles.ProxyControl;
import com.xk72.charles.mozilla.FirefoxProxySupport;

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
      // A false result is reported as inactive proxy servers, and the check mark is left as it is.
      if (!ProxyControl.enableFirefoxProxy(true)) {
        ProxyMenu.reportProxyServersInactive();
      }
    }
    else {
      FirefoxProxySupport.disableProxy();
    }
  }
}
