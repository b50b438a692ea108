/*
 * Resets the proxy settings form to defaults when fired. The proxies panel and the proxy
 * configuration panel each get a new ProxyConfiguration, and the primary, secondary and tertiary
 * integration panels each get a new IntegrationConfiguration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProxiesResetListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.ProxiesPanel proxiesPanel;

    ProxiesResetListener(ProxySettingsPanel.ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Each panel gets its own new object rather than one shared instance, so one panel's edits
        // stay out of another's.
        this.proxiesPanel.setConfiguration(new ProxyConfiguration());
        this.settingsPanel.proxyConfigPanel.setConfiguration(new ProxyConfiguration());
        // Every integration panel is configured with the flag set to true.
        this.settingsPanel.primaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
        this.settingsPanel.secondaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
        this.settingsPanel.tertiaryIntegrationPanel.configure(new ProxyConfiguration.IntegrationConfiguration(), true);
    }
}
