package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * When the row editor's dialog is saved, its value is added as a new row (row -1) or replaces the
 * edited row.
 */
class RowChangeListener<T> implements ChangeListener {
	private final AbstractSettingsFormPanel<T> formPanel;
	private final int row;
	private final RowTableModel<T> model;

	RowChangeListener(AbstractSettingsFormPanel<T> formPanel, int row, RowTableModel<T> model) {
		this.formPanel = formPanel;
		this.row = row;
		this.model = model;
	}

	public void stateChanged(ChangeEvent e) {
		// -1 marks a new row. Any other value is the index that was fixed when the editor opened.
		if (row == -1) {
			model.addRow(formPanel.getValue());
		} else {
			model.setRowAt(row, formPanel.getValue());
		}
	}
}
