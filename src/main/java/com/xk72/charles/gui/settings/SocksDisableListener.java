package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Unticks SOCKS and applies the same access$500 call to the primary, secondary and tertiary
 * integration panels.
 */
final class SocksDisableListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    SocksDisableListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.proxiesPanel.enableSOCKSProxy.setSelected(false);
        ProxySettingsPanel$ProxiesPanel.access$500(this.proxiesPanel, this.proxiesPanel.this$0.primaryIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.access$500(this.proxiesPanel, this.proxiesPanel.this$0.secondaryIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.access$500(this.proxiesPanel, this.proxiesPanel.this$0.tertiaryIntegrationPanel);
    }
}
