/*
 * Turns the values currently typed into a throttle configuration panel into a new named custom
 * preset. The user is asked for a name, the preset is built from the panel's fields, appended to
 * the settings panel's shared custom preset list, offered in both preset combos through
 * applyPreset, and the panel is then resynced.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class AddPresetAction extends AbstractAction {
    final ThrottleConfigurationPanel configPanel;
    final ThrottleSettingsPanel settingsPanel;

    AddPresetAction(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel settingsPanel) {
        this.configPanel = configPanel;
        this.settingsPanel = settingsPanel;
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        String name = JOptionPane.showInputDialog(configPanel.addPresetButton,
                "Preset Name", "New Throttle Preset", JOptionPane.QUESTION_MESSAGE);
        // Null means the dialog was cancelled; an empty name is not rejected and still creates a
        // preset.
        if (name != null) {
            ThrottlingConfiguration.ThrottlePreset preset;
            try {
                preset = new ThrottlingConfiguration.ThrottlePreset();
                preset.setName(name);
                preset.setBandwidthDown(Double.parseDouble(configPanel.downloadField.getText()));
                preset.setBandwidthUp(Double.parseDouble(configPanel.uploadField.getText()));
                preset.setUtilisationDown(Integer.parseInt(configPanel.utilisationField.getText()));
                preset.setUtilisationUp(Integer.parseInt(configPanel.utilisationUpField.getText()));
                preset.setLatency(Integer.parseInt(configPanel.latencyField.getText()));
                preset.setMtu(Integer.parseInt(configPanel.mtuField.getText()));
            } catch (NumberFormatException nfe) {
                Toolkit.getDefaultToolkit().beep();

                return;
            }

            // The preset is in customPresets before the combos change, so findPreset can already
            // match it.
            settingsPanel.customPresets.add(preset);

            settingsPanel.applyPreset(preset);
            configPanel.syncPreset();
        }
    }
}
