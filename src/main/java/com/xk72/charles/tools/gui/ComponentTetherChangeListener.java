/*
 * Re-evaluates one component's enabled state on every mode panel change. The component is enabled
 * only while the tool is enabled and, when locationsOnly is set and the panel's mode is 2, only
 * while "only for selected" is ticked.
 */
package com.xk72.charles.tools.gui;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ComponentTetherChangeListener implements ChangeListener {
    private ToolModePanel owner;
    private Component component;
    private boolean locationsOnly;

    ComponentTetherChangeListener(ToolModePanel owner, Component component, boolean locationsOnly) {
        this.owner = owner;
        this.component = component;
        this.locationsOnly = locationsOnly;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        component.setEnabled((this.owner.isEnabled() && (!locationsOnly || owner.mode != ToolModePanel.SELECTED || owner.isSelectedHosts())));
    }
}
