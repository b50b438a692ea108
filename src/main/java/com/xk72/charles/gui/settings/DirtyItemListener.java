/*
 * Item listener for one of the dialog's select-all checkboxes. On each item change it makes the
 * checkbox re-apply its current dirty or clean state.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class DirtyItemListener implements ItemListener {

    private ImportExportDialog.SelectAllCheckBox checkBox;

    DirtyItemListener(final ImportExportDialog.SelectAllCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        // If isDirty() is true, setDirty() runs; otherwise setClean() runs, so the state is
        // reasserted on every change.
        if (checkBox.isDirty()) {
            checkBox.setDirty();
        } else {
            checkBox.setClean();
        }
    }

}
