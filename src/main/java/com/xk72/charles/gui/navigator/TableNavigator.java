/*
 * Shows a TableDataSource's items in a MemoryJTable and gets each row's item by asking the model
 * for column -1. Selection changes become the base class's change events. To select by item, it
 * looks up the row through the data source, selects it at once, and queues a scroll on the event
 * thread. When selectItem finds no row, it reports the item to the source listener.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.MemoryJTable;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class TableNavigator<T> extends Navigator<T> implements ListSelectionListener
{
	/**
	 * The table widget that this navigator is managing.
	 */
	protected JTable table;
	private TableDataSource<T> dataSource;

	/**
	 * Paired by position with columnWidths: column 3 gets 0.2, column 4 gets 0.4, column 7 gets
	 * 0.1 and column 8 gets 0.3. The fractions add up to 1.0.
	 */
	final static int[] columnIndices = { 3, 4, 7, 8 };

	final static float[] columnWidths = { 0.2f, 0.4f, 0.1f, 0.3f };


	/**
	 * Creates a new table navigator backed by the specified data source.
	 *
	 * @param source The data source backing the table.
	 */
	public TableNavigator(TableDataSource<T> source)
	{
		this.dataSource = source;
		this.dataSource.addListener(this.sourceListener);
		this.table = new MemoryJTable("NavigatorJTable.TABLE_COLUMN_STATES")
		{
			protected void layoutColumns()
			{
				ColumnLayoutUtils.setColumnWidth(this, 0, 21);
				ColumnLayoutUtils.fitColumnToText(this, 1, 5, "999", true);
				ColumnLayoutUtils.fitColumnToText(this, 2, 5, "POST", true);
				ColumnLayoutUtils.fitColumnToText(this, 5, 5, "99999 ms", true);
				ColumnLayoutUtils.fitColumnToText(this, 6, 5, "9999 bytes", true);
				ColumnLayoutUtils.distributeColumnWidths(this, columnIndices, columnWidths);
			}
		};
		this.table.setModel(source.getTableModel());
		ColumnLayoutUtils.configureTable(this.table);
		// Lets Navigator.forComponent find this navigator from the table.
		this.table.putClientProperty("charles.Navigator", this);
		this.table.setRowSelectionAllowed(true);
		this.table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		this.table.getSelectionModel().addListSelectionListener(this);
		// Row height is at least 20. The scroll tasks compute a row's position as row times this
		// single height.
		this.table.setRowHeight(Math.max(this.table.getRowHeight(), 20));
	}

	public final Object getDataSource()
	{
		return this.dataSource;
	}

	public final JComponent getComponent()
	{
		return this.table;
	}

	public final T getItemAt(int x, int y)
	{
		int row;

		// rowAtPoint gives -1 when the point is not over any row, for example below the last row.
		if ((row = this.table.rowAtPoint(new Point(x, y))) != -1)
		{
			// column -1 yields the item of the row
			return (T)this.table.getModel().getValueAt(row, -1);
		}
		else
		{
			return null;
		}
	}

	public final List<T> getSelectedItems()
	{
		int[] rows;
		List<T> selected;

		// An empty selection gives null, not an empty list, so callers must check for null.
		if ((rows = this.table.getSelectedRows()).length > 0)
		{
			selected = new ArrayList<T>(rows.length);

			for (int row : rows)
			{
				// column -1 yields the item of the row
				selected.add((T)this.table.getModel().getValueAt(row, -1));
			}

			return selected;
		}
		else
		{
			return null;
		}
	}

	public final boolean selectItem(T item)
	{
		int row;

		if ((row = this.dataSource.indexOf(item)) != -1)
		{
			// The selection changes right away. Only the scrolling is deferred with invokeLater.
			this.table.setRowSelectionInterval(row, row);

			SwingUtilities.invokeLater(new ScrollToRowTask(this, row));

			return true;
		}
		else
		{
			this.sourceListener.itemNotFound(item);
			return false;
		}
	}

	public final boolean selectItems(T[] items)
	{
		int row;
		boolean selected = false;

		// The selection is cleared first, so a batch with no matching items leaves nothing
		// selected and returns false. Unlike selectItem, items that are not found are not
		// reported. The scroll tasks are queued in item order.
		this.table.clearSelection();

		for (T item : items)
		{
			if ((row = this.dataSource.indexOf(item)) != -1)
			{
				this.table.addRowSelectionInterval(row, row);

				SwingUtilities.invokeLater(new ScrollToAddedRowTask(this, row));

				selected = true;
			}
		}

		return selected;
	}

	public final void selectAt(int x, int y)
	{
		int row = this.table.rowAtPoint(new Point(x, y));

		// A row that is already selected is left alone, so a point inside an existing multi-row
		// selection keeps the whole selection.
		if (row != -1 && !this.table.isRowSelected(row))
		{
			this.table.setRowSelectionInterval(row, row);
		}
	}

	public void valueChanged(ListSelectionEvent e)
	{
		// Events sent while the selection is still being adjusted are skipped, so listeners get
		// one change event once the selection settles.
		if (e.getValueIsAdjusting())
		{
			return;
		}

		fireStateChanged();
	}

	private void scrollToRow(int row)
	{
		Rectangle rect = new Rectangle(
			0,
			row * this.table.getRowHeight(),
			1,
			this.table.getRowHeight());

		this.table.scrollRectToVisible(rect);
	}
}
