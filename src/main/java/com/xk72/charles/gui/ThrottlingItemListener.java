/*
 * Flips proxy throttling on each tray click, deciding from the manager's current value rather than
 * the event.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ThrottlingItemListener implements ItemListener {
  private CharlesContext context;
  private CheckboxMenuItem item;

  ThrottlingItemListener(CharlesContext context, CheckboxMenuItem item) {
    this.context = context;
    this.item = item;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    context.getProxyManager().setThrottling(!context.getProxyManager().isThrottling());
    // Reads the flag back so the checkbox shows the manager's actual state after the toggle.
    item.setState(context.getProxyManager().isThrottling());
  }
}
