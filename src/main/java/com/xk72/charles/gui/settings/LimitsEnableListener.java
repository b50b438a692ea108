/*
 * Item listener that keeps the maximum-transactions field enabled only while the limit checkbox on
 * the recording limits panel is ticked.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class LimitsEnableListener implements ItemListener {
    private RecordingSettingsPanel recordingPanel;
    private RecordingSettingsPanel.LimitsPanel limitsPanel;

    LimitsEnableListener(RecordingSettingsPanel.LimitsPanel limitsPanel, RecordingSettingsPanel recordingPanel) {
        this.limitsPanel = limitsPanel;
    }

    public final void itemStateChanged(ItemEvent e) {
        // Reads the checkbox state on every event instead of relying on the event's own state, so
        // the field always matches the box.
        limitsPanel.fMaxTransactions.setEnabled(limitsPanel.cbLimit.isSelected());
    }
}
