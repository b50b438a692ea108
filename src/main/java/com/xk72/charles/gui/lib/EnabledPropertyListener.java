/*
 * Keeps Add and Remove in step with the table's "enabled" property. Disabling turns both off;
 * enabling turns Add on, and turns Remove on only when a row is selected.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class EnabledPropertyListener implements PropertyChangeListener {
	private JButton addButton;
	private JTable table;
	private JButton removeButton;

	EnabledPropertyListener(JButton addButton, JTable table, JButton removeButton) {
		this.addButton = addButton;
		this.table = table;
		this.removeButton = removeButton;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		// The new value is cast to Boolean and unboxed, so the listener is only meant for the
		// boolean "enabled" property.
		boolean enabled = (Boolean) evt.getNewValue();
		if (enabled) {
			addButton.setEnabled(true);
			int selRow = table.getSelectedRow();
			if (selRow == -1) {
				removeButton.setEnabled(false);
			} else {
				removeButton.setEnabled(true);
			}
		} else {
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
	}
}
