package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Resets the proxies panel and all three integration panels to a freshly built default
 * configuration.
 */
final class ProxiesResetListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    ProxiesResetListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Each panel gets its own new configuration object, so no two panels share one instance.
        ProxySettingsPanel$ProxiesPanel.access$300(this.proxiesPanel, new ProxyConfiguration());
        this.proxiesPanel.this$0.proxyConfigPanel.setConfiguration(new ProxyConfiguration());
        this.proxiesPanel.this$0.primaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
        this.proxiesPanel.this$0.secondaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
        this.proxiesPanel.this$0.tertiaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
    }
}
