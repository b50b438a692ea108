/*
 * Button listener that closes the settings dialog without saving, by delegating to
 * SettingsDialog.close().
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogCloseListener implements ActionListener {
    private SettingsDialog settingsDialog;

    DialogCloseListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        settingsDialog.close();
    }
}
