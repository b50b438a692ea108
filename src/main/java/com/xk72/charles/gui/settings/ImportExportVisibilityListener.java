/*
 * Shows the import/export panel only while the selected settings tab implements ImportExportPanel,
 * and hides it for any other tab.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ImportExportVisibilityListener implements ChangeListener {
    private SettingsDialog settingsDialog;
    private JPanel importExportPanel;

    ImportExportVisibilityListener(SettingsDialog settingsDialog, JPanel importExportPanel) {
        this.settingsDialog = settingsDialog;
        this.importExportPanel = importExportPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent e) {
        // Every tab must be a SettingsPanel or this cast throws ClassCastException.
        SettingsPanel panel = (SettingsPanel) settingsDialog.tabPane.getSelectedComponent();
        importExportPanel.setVisible(panel instanceof ImportExportPanel);
    }
}
