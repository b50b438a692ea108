/*
 * Action listener that asks the remote-control settings panel to recompute its widgets' enabled
 * state whenever the control it is attached to fires.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RemoteControlActionListener implements ActionListener {
    private RemoteControlSettingsPanel remoteControlPanel;

    RemoteControlActionListener(RemoteControlSettingsPanel remoteControlPanel) {
        this.remoteControlPanel = remoteControlPanel;
    }

    public final void actionPerformed(ActionEvent e) {
        remoteControlPanel.updateEnabledState();
    }
}
