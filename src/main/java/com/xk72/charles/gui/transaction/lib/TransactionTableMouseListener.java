/*
 * Mouse listener that, on a double-click over a row, reads that row's column 1 and, if it holds a
 * model node, passes it to the selector's select. Single clicks, clicks outside all rows and a
 * null selector do nothing.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.model.ModelNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * A double-click on a row selects its transaction (column 1) in the session window.
 */
public class TransactionTableMouseListener extends MouseAdapter {
    private final JTable table;
    private final ModelSelector selector;

    public TransactionTableMouseListener(JTable table, ModelSelector selector) {
        this.table = table;
        this.selector = selector;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        // Only a click count of exactly 2 counts, so the third click of a triple click is ignored;
        // row -1 means the point is below the last row.
        if (e.getClickCount() == 2 && row != -1 && selector != null) {
            // JTable.getValueAt takes a view column index, so if the columns are reordered, this
            // reads whichever column is shown second.
            Object node = table.getValueAt(row, 1);
            if (node instanceof ModelNode) {
                selector.select((ModelNode) node);
            }
        }
    }
}
