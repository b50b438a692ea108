/*
 * Records the expanded row indexes of a tree table per transaction and expands the same indexes
 * again later.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JTree;

/**
 * Remembers which rows of a tree table were expanded for each transaction.
 */
final class TreeTableStateStore {
    /**
     * Weak keys let an entry go once its transaction is otherwise unreachable.
     */
    private final Map<Transaction, List<Integer>> expandedRows = new WeakHashMap<>();

    void saveState(Transaction transaction, JTreeTable table) {
        JTree tree = table.getTree();
        List<Integer> rows = new ArrayList<>();
        for (int row = 0; row < tree.getRowCount(); row++) {
            if (tree.isExpanded(row)) {
                rows.add(row);
            }
        }
        expandedRows.put(transaction, rows);
    }

    void restoreState(Transaction transaction, JTreeTable table) {
        List<Integer> rows = expandedRows.get(transaction);
        if (rows != null) {
            // Saved indexes were taken with every expansion already in place. Expanding them in
            // ascending order inserts the same rows above each later index, so each one lands on
            // the row that was saved.
            for (int row : rows) {
                table.getTree().expandRow(row);
            }
        }
    }
}
