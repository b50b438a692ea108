/*
 * Keeps one component enabled only while the viewers settings panel is enabled and a given
 * checkbox is ticked, re-evaluated on every change event.
 */
package com.xk72.charles.gui.settings;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentEnabler implements ChangeListener {

    private Component target;
    private JCheckBox checkBox;
    private ViewersSettingsPanel viewersPanel;

    ComponentEnabler(ViewersSettingsPanel viewersPanel, Component target, JCheckBox checkBox) {
        this.viewersPanel = viewersPanel;
        this.target = target;
        this.checkBox = checkBox;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        // Both conditions are read fresh each time, so ticking the box while the panel is disabled
        // still leaves the target disabled.
        target.setEnabled(viewersPanel.isEnabled() && checkBox.isSelected());
    }

}
