/*
 * Refreshes the SSL panel's form through updateForm on every item state change, whether an item
 * was selected or deselected.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SslPanelItemListener implements ItemListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.SSLPanel sslPanel;

    SslPanelItemListener(ProxySettingsPanel.SSLPanel sslPanel, ProxySettingsPanel settingsPanel) {
        this.sslPanel = sslPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent event) {
        this.sslPanel.updateForm();
    }
}
