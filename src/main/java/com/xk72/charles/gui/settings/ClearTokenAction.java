/*
 * Button action that discards the shown token by switching the panel back to its
 * authorization-request view. The cleared token label is stored as null on the next save.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ClearTokenAction extends AbstractAction {
    final GistIntegrationSettingsPanel panel;

    ClearTokenAction(GistIntegrationSettingsPanel panel, String name) {
        super(name);
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        panel.showTokenRequest();
    }
}
