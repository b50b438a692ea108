package com.xk72.charles.gui.settings;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Shows the selected protocol's server in the editor, keeping the edits of the one shown before.
 */
final class ProtocolSelectionListener implements ListSelectionListener {
    private final ExternalProxySettingsPanel panel;

    ProtocolSelectionListener(ExternalProxySettingsPanel panel) {
        this.panel = panel;
    }

    public void valueChanged(ListSelectionEvent e) {
        int row = panel.protocolsTable.getSelectedRow();
        // Skips the events sent while a selection is still changing, and -1 when nothing is
        // selected, so only a real row is loaded.
        if (!e.getValueIsAdjusting() && row != -1) {
            panel.loadProxyConfig(row);
            panel.protocolsTable.repaint();
            panel.updateForm();
        }
    }
}
