package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ticks SOCKS and applies the same access$600 call to all three integration panels, mirroring
 * SocksDisableListener.
 */
final class SocksEnableListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel$ProxiesPanel proxiesPanel;

    SocksEnableListener(ProxySettingsPanel$ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.proxiesPanel.enableSOCKSProxy.setSelected(true);
        ProxySettingsPanel$ProxiesPanel.access$600(this.proxiesPanel, this.proxiesPanel.this$0.primaryIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.access$600(this.proxiesPanel, this.proxiesPanel.this$0.secondaryIntegrationPanel);
        ProxySettingsPanel$ProxiesPanel.access$600(this.proxiesPanel, this.proxiesPanel.this$0.tertiaryIntegrationPanel);
    }
}
