/*
 * Keeps a table column's preferred width equal to its actual width after a user drag and stores it
 * through the owning MemoryJTable, but only while that table's resizingColumns flag is set.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

final class ColumnWidthListener implements PropertyChangeListener {
    private TableColumn column;
    private MemoryJTable table;

    ColumnWidthListener(MemoryJTable table, TableColumn column) {
        this.table = table;
        this.column = column;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // Width changes made by layout while no mouse button is held on the table are ignored, so
        // they are never stored.
        if (table.resizingColumns && evt.getPropertyName().equals("width")) {
            if (table.columnStates == null) {
                table.createColumnStates();
            }
            column.setPreferredWidth(column.getWidth());
            table.storeColumnWidth(column);
        }
    }
}
