/*
 * Wraps a RowTableModel and puts a row-number column in front of it. Every column index is shifted
 * by one on the way in and out, and row operations pass straight to the wrapped model. The wrapped
 * model's change events are refired from this model with their column shifted to match.
 */
package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Shows a RowTableModel with a "#" column first, holding each row's position from 1.
 */
public class NumberedTableModel<T> extends AbstractTableModel implements RowTableModel<T>, TableModelListener {
	private final RowTableModel<T> model;

	public NumberedTableModel(RowTableModel<T> model) {
		this.model = model;
		model.addTableModelListener(this);
	}

	/**
	 * A click on the "#" header reverses the order of the rows.
	 */
	public void headerClicked() {
		// The rows are reversed in a copy and handed back through setRows; the numbers stay 1 to
		// n, since they come from each row's place and not from the row.
		List<T> rows = new ArrayList<T>(model.getRows());
		Collections.reverse(rows);
		model.setRows(rows);
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// An event for inner column 2 is refired for column 3; ALL_COLUMNS (-1) stays as it is,
		// since adding one would turn it into column 0.
		int column = e.getColumn() == TableModelEvent.ALL_COLUMNS ? e.getColumn() : e.getColumn() + 1;
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), column, e.getType()));
	}

	public int getRowCount() {
		return model.getRowCount();
	}

	public int getColumnCount() {
		return model.getColumnCount() + 1;
	}

	@Override
	public String getColumnName(int column) {
		return column == 0 ? "#" : model.getColumnName(column - 1);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return column == 0 ? Integer.class : model.getColumnClass(column - 1);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return column > 0 && model.isCellEditable(row, column - 1);
	}

	public Object getValueAt(int row, int column) {
		// Row 0 shows 1.
		return column == 0 ? Integer.valueOf(row + 1) : model.getValueAt(row, column - 1);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		// The number column is read-only, so writes to it are dropped.
		if (column > 0) {
			model.setValueAt(value, row, column - 1);
		}
	}

	public T getRowAt(int rowIndex) {
		return model.getRowAt(rowIndex);
	}

	public void setRowAt(int rowIndex, T row) {
		model.setRowAt(rowIndex, row);
	}

	public T newRow() {
		return model.newRow();
	}

	public int addRow(T row) {
		return model.addRow(row);
	}

	public void removeRows(int[] rows) {
		model.removeRows(rows);
	}

	public int[] moveRows(int[] rows, int dir) {
		return model.moveRows(rows, dir);
	}

	public List<T> getRows() {
		return model.getRows();
	}

	public void setRows(List<T> rows) {
		model.setRows(rows);
	}
}
