/*
 * Gives a TableNavigator its table model, the row of an item, and listener registration. The
 * navigator takes an index of -1 to mean absent.
 */
package com.xk72.charles.gui.navigator;

import com.navigation.source.SourceListener;

import javax.swing.table.TableModel;

public interface TableDataSource<T>
{
	public TableModel getTableModel();

	public int indexOf(T item);

	public void addListener(SourceListener<T> listener);

	public void removeListener(SourceListener<T> listener);
}
