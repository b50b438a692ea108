/*
 * Reacts to a new choice in the throttle preset combo: a preset loads its values, Global loads the
 * provider's setting, and Custom re-syncs from the typed fields.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PresetSelectionListener implements ItemListener {
    private ThrottleSettingsPanel throttlePanel;
    private ThrottleConfigurationPanel configPanel;

    PresetSelectionListener(ThrottleConfigurationPanel configPanel, ThrottleSettingsPanel throttlePanel) {
        this.configPanel = configPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        // The matching DESELECTED event for the old item is ignored.
        if (e.getStateChange() == ItemEvent.SELECTED) {
            // Selections made while updating is set come from setThrottle or syncPreset
            // themselves. Skipping them stops a feedback loop, while updateControls still runs for
            // every selection.
            if (!configPanel.updating) {
                Object item = e.getItem();
                if (item instanceof ThrottlingConfiguration.ThrottlePreset) {
                    configPanel.setThrottle((ThrottlingConfiguration.ThrottlePreset) item);
                } else if (item == "Global") {
                    configPanel.setThrottle(null);
                } else if (item == "Custom") {
                    // Custom keeps the typed values, and syncPreset may switch straight to a
                    // preset that matches them.
                    configPanel.syncPreset();
                }
            }
            configPanel.updateControls();
        }
    }
}
