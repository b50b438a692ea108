/*
 * Save-and-close button listener. It calls SettingsDialog.save with true, which sets it apart from
 * the apply listener, which passes false.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DialogSaveAndCloseListener implements ActionListener {
    private SettingsDialog settingsDialog;

    DialogSaveAndCloseListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public final void actionPerformed(ActionEvent e) {
        settingsDialog.save(true);
    }
}
