/*
 * Enables Remove exactly when the table has at least one selected row.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class RemoveButtonEnabler implements ListSelectionListener {
	private JTable table;
	private JButton removeButton;

	RemoveButtonEnabler(JTable table, JButton removeButton) {
		this.table = table;
		this.removeButton = removeButton;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		// Adjusting events, such as those during a drag, are skipped, so the button changes once
		// the selection settles.
		if (!e.getValueIsAdjusting()) {
			int selRow = table.getSelectedRow();
			if (selRow != -1) {
				removeButton.setEnabled(true);
			} else {
				removeButton.setEnabled(false);
			}
		}
	}
}
