/*
 * Enables both Up and Down whenever any row is selected and disables both when none is, ignoring
 * adjusting events. It does not check for the first or last row; the move handlers skip those
 * cases.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class UpDownButtonsSelectionListener implements ListSelectionListener {
	private JTable table;
	private JButton upButton;
	private JButton downButton;

	UpDownButtonsSelectionListener(JTable table, JButton upButton, JButton downButton) {
		this.table = table;
		this.upButton = upButton;
		this.downButton = downButton;
	}

	@Override
	public final void valueChanged(ListSelectionEvent e) {
		if (!e.getValueIsAdjusting()) {
			int selRow = table.getSelectedRow();
			upButton.setEnabled(selRow != -1);
			downButton.setEnabled(selRow != -1);
		}
	}
}
