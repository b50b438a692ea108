/*
 * Renders a cell as default text and repeats the value as its tooltip, so text cut off by a narrow
 * column can still be read; a null value clears the tooltip.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows a content type with its full text as the tooltip.
 */
public class MimeTypeTableCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setToolTipText(value != null ? value.toString() : null);
        return this;
    }
}
