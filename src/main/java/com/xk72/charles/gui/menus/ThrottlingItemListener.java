/*
 * Pushes the throttling check box to the proxy manager. Deselecting always turns throttling off,
 * while selecting turns it on only when the manager is not already throttling.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {
  private CharlesContext context;

  ThrottlingItemListener(ProxyMenu proxyMenu, CharlesContext context) {
    this.context = context;
  }

  public final void itemStateChanged(ItemEvent e) {
    if(e.getStateChange() != ItemEvent.SELECTED) {
      context.getProxyManager().setThrottling(false);
    } else {
      if (!context.getProxyManager().isThrottling()) {
        context.getProxyManager().setThrottling(true);
      }
    }
  }
}
