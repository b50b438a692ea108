/*
 * Saves a MemoryJTable's column states when a column changes position, skipping moves made while
 * the table's movingColumns flag is set; all other column model events are ignored.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class MemoryJTableColumnModelListener implements TableColumnModelListener {
    private MemoryJTable table;

    MemoryJTableColumnModelListener(MemoryJTable table) {
        this.table = table;
    }

    @Override
    public final void columnAdded(TableColumnModelEvent e) {
    }

    @Override
    public final void columnMarginChanged(ChangeEvent e) {
    }

    /**
     * Remembers the column order when the user drags a column to another place.
     */
    @Override
    public final void columnMoved(TableColumnModelEvent e) {
        // Swing fires columnMoved repeatedly while a column is dragged, often with equal from and
        // to indexes; those events are skipped, so states are stored only on real position
        // changes.
        if (e.getFromIndex() != e.getToIndex()) {
            if (!table.movingColumns) {
                table.storeColumnStates();
            }
        }
    }

    @Override
    public final void columnRemoved(TableColumnModelEvent e) {
    }

    @Override
    public final void columnSelectionChanged(ListSelectionEvent e) {
    }
}
