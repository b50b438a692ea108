/*
 * Document listener shared by all six throttle fields. Any insert, removal or attribute change
 * re-runs syncPreset, so the preset combo follows the typed values. While the panel's updating
 * flag is set, syncPreset returns at once, so programmatic fills cause no re-sync.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class ThrottleFieldListener implements DocumentListener {
    private ThrottleSettingsPanel throttlePanel;
    private ThrottleConfigurationPanel configPanel;

    ThrottleFieldListener(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel throttlePanel) {
        this.configPanel = configPanel;
    }

    @Override
    public final void changedUpdate(DocumentEvent e) {
        configPanel.syncPreset();
    }

    @Override
    public final void insertUpdate(DocumentEvent e) {
        configPanel.syncPreset();
    }

    @Override
    public final void removeUpdate(DocumentEvent e) {
        configPanel.syncPreset();
    }
}
