/*
 * Re-applies the tether rule to one add/remove table helper on each mode panel change. The helper
 * is enabled only while the tool is enabled and, for a locationsOnly tether in mode 2, only while
 * "only for selected" is ticked.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.AddRemoveTableHelper;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToolTetherChangeListener implements ChangeListener {
    private ToolModePanel owner;
    private AddRemoveTableHelper tetherTarget;
    private boolean locationsOnly;

    ToolTetherChangeListener(ToolModePanel owner, AddRemoveTableHelper tetherTarget, boolean locationsOnly) {
        this.owner = owner;
        this.tetherTarget = tetherTarget;
        this.locationsOnly = locationsOnly;
    }

    @Override
    public final void stateChanged(ChangeEvent changeEvent) {
        tetherTarget.setEnabled((this.owner.isEnabled() && (!locationsOnly || owner.mode != ToolModePanel.SELECTED || owner.isSelectedHosts())));
    }
}
