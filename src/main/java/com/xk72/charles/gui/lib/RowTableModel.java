package com.xk72.charles.gui.lib;

import java.util.List;

import javax.swing.table.TableModel;

/**
 * A table model whose rows are objects of one type, which the table helpers add, remove and move.
 */
public interface RowTableModel<T> extends TableModel {

	T getRowAt(int rowIndex);

	void setRowAt(int rowIndex, T row);

	T newRow();

	/**
	 * Returns the index of the added row.
	 */
	int addRow(T row);

	void removeRows(int[] rows);

	/**
	 * Moves the rows by dir places, stopping at either end; returns their new indexes.
	 */
	int[] moveRows(int[] rows, int dir);

	List<T> getRows();

	void setRows(List<T> rows);
}
