/*
 * Handles Add. With a row editor, the model creates a new row object that is not added here but
 * handed to the editor together with the model. Without one, the row is appended, the table takes
 * focus, and unless column is -1 the returned row index is selected and its cell opened for
 * editing.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTable;

final class AddRowListener implements ActionListener {
	private JTable table;
	private RowEditor editor;
	private int column;

	AddRowListener(JTable table, RowEditor editor, int column) {
		this.table = table;
		this.editor = editor;
		this.column = column;
	}

	@Override
	public final void actionPerformed( ActionEvent e) {
		RowTableModel model = (RowTableModel) table.getModel();
		if (editor != null) {
			Object row = model.newRow();
			editor.newRow(row, model);
		} else {
			int row = model.addRow(model.newRow());
			// Focus must be on the table for the cell editor that follows to receive the
			// keystrokes.
			table.grabFocus();
			if (column != -1) {
				table.changeSelection(row, column, false, false);
				table.editCellAt(row, column);
			}
		}
	}
}
