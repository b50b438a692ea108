/*
 * Adds Up and Down buttons to the Add/Remove row. Each button moves the first selected row one
 * place through RowTableModel.moveRows and keeps that row selected. Listeners enable the two
 * buttons from the selection and the table's enabled state. The static createUpDownPanel builds
 * the same row for any table whose model is a RowTableModel, without a helper instance.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;

public final class AddRemoveUpDownTableHelper<T> extends AddRemoveTableHelper<T> {
	public AddRemoveUpDownTableHelper(RowTableModel<T> model) {
		super(model);
	}

	public AddRemoveUpDownTableHelper(RowTableModel<T> model, TableLayout layout) {
		super(model, layout);
	}

	/**
	 * Called once by buildPanel; it reads the inherited rowEditor and editColumn at that time.
	 */
	@Override
	protected final JPanel createButtonPanel() {
		JTable table = getTable();
		JPanel buttonPanel = buildButtons(table, rowEditor, editColumn);

		final JButton upButton = new JButton("Up");
		final JButton downButton = new JButton("Down");

		upButton.setEnabled(false);
		downButton.setEnabled(false);

		buttonPanel.add(upButton, "wmin button");
		buttonPanel.add(downButton, "wmin button");

		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// getSelectedRow gives the first selected index, so with several rows selected
				// only that row moves.
				int row = table.getSelectedRow();
				// Excludes both row 0, which cannot move up, and -1, which means no row is
				// selected.
				if (row > 0) {
					((RowTableModel) table.getModel()).moveRows(new int[] {row}, -1);
					// The selection follows the moved row, so repeated clicks keep moving it; e.g.
					// row 3 moves to 2 and row 2 becomes selected.
					table.changeSelection(row - 1, 0, false, false);
				}
			}
		});
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				// Excludes the last row, e.g. with 5 rows row 4 fails 4 < 4, and excludes -1 when
				// nothing is selected.
				if (row != -1 && row < table.getRowCount() - 1) {
					((RowTableModel) table.getModel()).moveRows(new int[] {row}, 1);
					table.changeSelection(row + 1, 0, false, false);
				}
			}
		});
		// These listeners enable both buttons for any selection, including the first and last
		// rows; the guards above ignore moves that are not possible.
		table.getSelectionModel().addListSelectionListener(new UpDownButtonsSelectionListener(table, upButton, downButton));
		table.addPropertyChangeListener("enabled", new UpDownEnabledListener(table, upButton, downButton));

		return buttonPanel;
	}

	/**
	 * Add, Remove, Up and Down for a table without a row editor; Add edits the new row in place at
	 * editColumn.
	 */
	public static JPanel createUpDownPanel(JTable table, int editColumn) {
		return buildUpDownPanel(table, null, editColumn);
	}

	/**
	 * createUpDownPanel always passes a null rowEditor, so Add appends the row and edits it in
	 * place.
	 */
	private static <T> JPanel buildUpDownPanel(JTable table, RowEditor<T> rowEditor, int editColumn) {
		JPanel buttonPanel = buildButtons(table, rowEditor, editColumn);

		final JButton upButton = new JButton("Up");
		final JButton downButton = new JButton("Down");

		upButton.setEnabled(false);
		downButton.setEnabled(false);

		buttonPanel.add(upButton, "wmin button");
		buttonPanel.add(downButton, "wmin button");

		upButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if (row > 0) {
					((RowTableModel) table.getModel()).moveRows(new int[] {row}, -1);
					table.changeSelection(row - 1, 0, false, false);
				}
			}
		});
		downButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int row = table.getSelectedRow();
				if (row != -1 && row < table.getRowCount() - 1) {
					((RowTableModel) table.getModel()).moveRows(new int[] {row}, 1);
					table.changeSelection(row + 1, 0, false, false);
				}
			}
		});
		table.getSelectionModel().addListSelectionListener(new UpDownButtonsSelectionListener(table, upButton, downButton));
		table.addPropertyChangeListener("enabled", new UpDownEnabledListener(table, upButton, downButton));

		return buttonPanel;
	}
}
