package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.LocationFormPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class BreakpointSchemePanelRow extends LocationFormPanel {
    private BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel;

    /**
     * The settingsPanel argument is not stored.
     */
    BreakpointSchemePanelRow(BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel, BreakpointsTool.MySettingsPanel settingsPanel) {
        this.formPanel = formPanel;
        addSchemeRow(getPanel());
    }

    /**
     * Puts the scheme row first, once the field is set: LocationFormPanel's constructor runs
     * before it.
     */
    private void addSchemeRow(JPanel panel) {
        panel.add(new JLabel("Scheme:"), "label", 0);
        // "grow 0" stops the scheme field from stretching in the layout.
        panel.add(formPanel.scheme, "grow 0", 1);
    }
}
