/*
 * Removes every selected row, then selects the row that now sits where the first removed row was.
 * With rows 0 to 4, removing rows 3 and 4 leaves 3 rows; since 3 >= 3, row 2 is selected. Removing
 * all rows leaves nothing selected.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

final class RemoveRowListener implements ActionListener {
	private JTable table;

	RemoveRowListener(JTable table) {
		this.table = table;
	}

	@Override
	public final void actionPerformed( ActionEvent e) {
		int[] sel = table.getSelectedRows();
		if (sel.length > 0) {
			((RowTableModel) table.getModel()).removeRows(sel);
			int firstRow = sel[0];
			if (firstRow >= table.getRowCount()) {
				if (table.getRowCount() > 0) {
					table.changeSelection(table.getRowCount() - 1, 0, false, false);
				}
			} else {
				table.changeSelection(firstRow, 0, false, false);
			}
		}
	}
}
