package com.xk72.charles.gui.lib;

/**
 * Edits a row of a RowTableModel, or a new row that is added to the model when the edit is saved.
 */
public interface RowEditor<T> {

	/**
	 * row is an index into model.
	 */
	void editRow(int row, RowTableModel<T> model);

	void newRow(T row, RowTableModel<T> model);
}
