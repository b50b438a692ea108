/*
 * Table cell renderer that shows a transaction by its file name, or by getFile when that name is
 * null or empty, and uses the cell value's toString as the tooltip. Values that are not
 * transactions render as they are.
 */
package com.xk72.charles.gui.transaction.lib;

import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a transaction by its file name, with its URL as the tooltip.
 */
public class TransactionFileNameTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object shown = value;
        if (value instanceof Transaction) {
            Transaction t = (Transaction) value;
            // An empty file name falls back to getFile the same way a null one does.
            shown = t.getFileName() != null && t.getFileName().length() > 0 ? t.getFileName() : t.getFile();
        }
        super.getTableCellRendererComponent(table, shown, isSelected, hasFocus, row, column);
        // The tooltip is taken from the original value, not from the text shown. A null cell
        // clears the tooltip, so the shared renderer does not keep the previous row's text.
        setToolTipText(value != null ? value.toString() : null);
        return this;
    }
}
