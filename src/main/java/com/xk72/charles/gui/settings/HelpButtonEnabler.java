/*
 * Tab-change listener that enables the help button only when the newly selected settings tab
 * returns non-null help.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class HelpButtonEnabler implements ChangeListener {
    private SettingsDialog settingsDialog;
    private JButton helpButton;

    HelpButtonEnabler(SettingsDialog settingsDialog, JButton helpButton) {
        this.settingsDialog = settingsDialog;
        this.helpButton = helpButton;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Every tab must be a SettingsPanel or this cast throws. Empty help still enables the
        // button, and HelpAction then shows its fallback message.
        SettingsPanel panel = (SettingsPanel) settingsDialog.tabPane.getSelectedComponent();
        helpButton.setEnabled(panel.getHelp() != null);
    }
}
