/*
 * Keeps the Gist panel's enterpriseURL field enabled only while its enterpriseGitHub control is
 * selected, re-reading the selection on every change event delivered to this listener.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class EnterpriseUrlToggleListener implements ChangeListener {
    private GistIntegrationSettingsPanel panel;

    EnterpriseUrlToggleListener(GistIntegrationSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {
        this.panel.enterpriseURL.setEnabled(this.panel.enterpriseGitHub.isSelected());
    }
}
