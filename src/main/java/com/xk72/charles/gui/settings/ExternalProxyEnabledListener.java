package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Turning the external proxies on or off enables or disables the rest of the form.
 */
final class ExternalProxyEnabledListener implements ActionListener {
    private final ExternalProxySettingsPanel panel;

    ExternalProxyEnabledListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    /**
     * The form is refreshed on every toggle, in either direction; the listener keeps no state of
     * its own.
     */
    public void actionPerformed(ActionEvent e) {
        panel.updateForm();
    }
}
