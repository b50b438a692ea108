/*
 * Follows the table's "enabled" property. Disabling turns Up and Down off; enabling turns them on
 * only if a row is selected, the same rule the selection listener uses. The helper's setEnabled
 * clears the selection right after enabling, so the buttons then go off again.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JTable;

final class UpDownEnabledListener implements PropertyChangeListener {
	private JTable table;
	private JButton upButton;
	private JButton downButton;

	UpDownEnabledListener(JTable table, JButton upButton, JButton downButton) {
		this.table = table;
		this.upButton = upButton;
		this.downButton = downButton;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		boolean enabled = (Boolean) evt.getNewValue();
		if (enabled) {
			int selRow = table.getSelectedRow();
			upButton.setEnabled(selRow != -1);
			downButton.setEnabled(selRow != -1);
		} else {
			upButton.setEnabled(false);
			downButton.setEnabled(false);
		}
	}
}
