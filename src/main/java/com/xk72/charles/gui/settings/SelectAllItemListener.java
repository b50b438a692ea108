/*
 * Item listener for a select-all checkbox. It copies the checkbox's selected state onto each
 * enabled child option checkbox and then marks the parent as clean.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectAllItemListener implements ItemListener {

    private ImportExportDialog.SelectAllCheckBox checkBox;

    SelectAllItemListener(final ImportExportDialog.SelectAllCheckBox checkBox) {
        this.checkBox = checkBox;
    }

    @Override
    public void itemStateChanged(final ItemEvent e) {
        final boolean selected = checkBox.isSelected();
        for (ImportExportDialog.OptionCheckBox option : checkBox.children) {
            // Disabled children keep whatever selection they had.
            if (option.isEnabled()) {
                option.setSelected(selected);
            }
        }
        // Marked clean after the bulk change, so the parent no longer counts as dirty once it has
        // set its children to match.
        checkBox.setClean();
    }

}
