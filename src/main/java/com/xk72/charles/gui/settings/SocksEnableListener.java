/*
 * Action handler taking the same two panels as the disable listener and making the same calls in
 * the same order, with true in place of false.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Ticks SOCKS and lets all three integration panels use it again, mirroring
 * SocksDisableListener.
 */
final class SocksEnableListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.ProxiesPanel proxiesPanel;

    SocksEnableListener(ProxySettingsPanel.ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The box is ticked first, then the integration panels are passed to setSocksAvailable in
        // primary, secondary, tertiary order.
        this.proxiesPanel.enableSOCKSProxy.setSelected(true);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.primaryIntegrationPanel, true);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.secondaryIntegrationPanel, true);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.tertiaryIntegrationPanel, true);
    }
}
