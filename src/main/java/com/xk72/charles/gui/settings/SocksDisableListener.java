/*
 * Action handler that holds the proxies panel and the settings panel that owns it. It changes only
 * the SOCKS checkbox, then passes each of the settings panel's three integration panels to the
 * proxies panel's setSocksAvailable.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Unticks SOCKS and turns it off in the primary, secondary and tertiary
 * integration panels.
 */
final class SocksDisableListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.ProxiesPanel proxiesPanel;

    SocksDisableListener(ProxySettingsPanel.ProxiesPanel proxiesPanel, ProxySettingsPanel settingsPanel) {
        this.proxiesPanel = proxiesPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // The checkbox is cleared before the integration panels are updated, so it already reads
        // off when setSocksAvailable runs.
        this.proxiesPanel.enableSOCKSProxy.setSelected(false);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.primaryIntegrationPanel, false);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.secondaryIntegrationPanel, false);
        this.proxiesPanel.setSocksAvailable(this.settingsPanel.tertiaryIntegrationPanel, false);
    }
}
