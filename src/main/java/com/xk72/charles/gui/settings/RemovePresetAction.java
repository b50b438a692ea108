/*
 * Removes the custom preset selected in a throttle configuration panel's combo from the shared
 * list and from both preset combos, then resyncs the panel.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class RemovePresetAction extends AbstractAction {
    final ThrottleConfigurationPanel configPanel;
    final ThrottleSettingsPanel settingsPanel;

    RemovePresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel settingsPanel) {
        this.configPanel = configPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Object preset = configPanel.presetCombo.getSelectedItem();
        // A selection that is not a preset, including null, is ignored.
        if (preset instanceof ThrottlingConfiguration.ThrottlePreset) {
            // Permanent presets are never removed; the action silently does nothing for them.
            if (preset instanceof ThrottlingConfiguration.PermanentThrottlePreset) {
                return;
            }

            settingsPanel.customPresets.remove(preset);
            settingsPanel.unapplyPreset(preset);
            configPanel.syncPreset();
        }
    }
}
