package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Re-evaluates a tethered table's enabled state on each mode change, using the same rule as
 * ToolModePanel.tether.
 */
final class ToolTetherChangeListener implements ChangeListener {
    private ToolModePanel owner;
    private AddRemoveTableHelper tetherTarget;
    private boolean selectedOnly;

    ToolTetherChangeListener(ToolModePanel owner, AddRemoveTableHelper tetherTarget, boolean selectedOnly) {
        this.owner = owner;
        this.tetherTarget = tetherTarget;
        this.selectedOnly = selectedOnly;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        // The flag is named selectedOnly here, but it is the locationsOnly argument from tether.
        tetherTarget.setEnabled((this.owner.isEnabled() && (!selectedOnly || owner.mode != ToolModePanel.SELECTED || owner.isSelectedHosts())));
    }
}
