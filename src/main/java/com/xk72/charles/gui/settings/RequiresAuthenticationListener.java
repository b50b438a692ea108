package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The password fields are enabled only while the server requires a password.
 */
final class RequiresAuthenticationListener implements ChangeListener {
    private final ExternalProxySettingsPanel panel;

    RequiresAuthenticationListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public void stateChanged(ChangeEvent e) {
        // The panel works out what to enable from the whole form, so this listener keeps no state
        // of its own.
        panel.updateForm();
    }
}
