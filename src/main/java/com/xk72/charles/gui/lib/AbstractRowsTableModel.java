/*
 * Backs a Swing table with a List of row objects and a dirty flag. Each mutating method changes
 * the list, marks the model dirty and fires the matching table event, so listeners and isDirty
 * stay in step. Subclasses supply the columns and newRow.
 */
package com.xk72.charles.gui.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public abstract class AbstractRowsTableModel<T> extends AbstractTableModel implements RowTableModel<T>, Dirtiable {
    protected List<T> rows;

    protected boolean dirty;

    public AbstractRowsTableModel() {
        this(new ArrayList<T>());
    }

    public AbstractRowsTableModel(List<T> rows) {
        this.rows = rows;
    }

    public final int getRowCount() {
        return rows.size();
    }

    public abstract T newRow();

    public final int addRow(T row) {
        rows.add(row);
        setDirty();
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        // Returns the new row's index, which is the old size.
        return rows.size() - 1;
    }

    public final void removeRows(int[] rows) {
        // Sorting and then deleting from the highest index keeps the lower pending indices valid,
        // e.g. {3,1} removes row 3 and then row 1. Out-of-range entries are skipped, and the
        // caller's array is left sorted.
        Arrays.sort(rows);
        for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i];
            if (row >= 0 && row < this.rows.size()) {
                this.rows.remove(row);
                setDirty();
                fireTableRowsDeleted(row, row);
            }
        }
    }

    public final void removeRow(int rowIndex) {
        // There is no range check here, so a bad index makes the list throw before dirty is set.
        rows.remove(rowIndex);
        setDirty();
        fireTableRowsDeleted(rowIndex, rowIndex);
    }

    public final List<T> getRows() {
        // Hands out the live list, so edits made through it fire no events and leave dirty
        // unchanged.
        return rows;
    }

    public final void setRows(List<T> rows) {
        this.rows = rows;
        setDirty();
        fireTableDataChanged();
    }

    public final T getRowAt(int rowIndex) {
        // An index at or past the end yields null.
        if (rowIndex < rows.size())
            return rows.get(rowIndex);
        return null;
    }

    public void setRowAt(int rowIndex, T row) {
        if (rowIndex < rows.size()) {
            rows.set(rowIndex, row);
            setDirty();
            fireTableRowsUpdated(rowIndex, rowIndex);
        }
    }

    @SuppressWarnings("unchecked")
    public int[] moveRows(int[] rows, int dir) {
        // Rows move one at a time toward dir, clamped to the table's edge. The first row that
        // cannot move stops the loop, so the block keeps its order: {1,3} with dir -1 becomes
        // {0,2}, while {0,2} stays put. The same array is returned with the new indices written
        // in, and dirty is set even when nothing moved.
        Arrays.sort(rows);
        int from, to;
        if (dir < 0) {
            for (int z = 0; z < rows.length; z++) {
                from = rows[z];
                if ((to = Math.max(from + dir, 0)) == from)
                    break;
                this.rows.add(to, this.rows.remove(from));
                rows[z] = to;
            }
        } else {
            for (int z = rows.length - 1; z >= 0; z--) {
                from = rows[z];
                if ((to = Math.min(from + dir, this.rows.size() - 1)) == from)
                    break;
                this.rows.add(to, this.rows.remove(from));
                rows[z] = to;
            }
        }
        setDirty();
        fireTableDataChanged();
        return rows;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setDirty() {
        setDirty(true);
    }

}
