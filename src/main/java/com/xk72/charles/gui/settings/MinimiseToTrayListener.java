/*
 * Enables the UI settings panel's minimise-to-tray checkbox only while its show-tray-icon checkbox
 * is selected, and is registered on that checkbox.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class MinimiseToTrayListener implements ChangeListener {

    private UISettingsPanel settingsPanel;

    MinimiseToTrayListener(UISettingsPanel settingsPanel) {
        this.settingsPanel = settingsPanel;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        settingsPanel.bMinimiseToTray.setEnabled(settingsPanel.bShowTrayIcon.isSelected());
    }

}
