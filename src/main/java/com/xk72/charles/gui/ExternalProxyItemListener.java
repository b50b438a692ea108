/*
 * Flips the external-proxy configuration's enabled flag on each tray click, deciding from the
 * stored value rather than the event, then asks the proxy manager to apply the external proxy
 * settings.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ExternalProxyItemListener implements ItemListener {
  private ExternalProxyConfiguration configuration;

  ExternalProxyItemListener(ExternalProxyConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    // The checkbox is not set here; ExternalProxyChangeListener updates it when the configuration
    // reports "enabled".
    configuration.setEnabled(!configuration.isEnabled());

    CharlesContext.getInstance().getProxyManager().updateExternalProxy();
  }
}
