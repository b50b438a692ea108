/*
 * JTable that adjusts its columns before every layout pass. For a NumberedTableModel it pins the
 * first column to its measured width plus 15 pixels. It then applies the optional TableLayout and
 * lets JTable lay out within those limits.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

class AddRemoveTableHelper$1 extends JTable {
    final RowTableModel tableModel;
    final TableLayout tableLayout;
    final AddRemoveTableHelper helper;

    AddRemoveTableHelper$1(AddRemoveTableHelper helper, TableModel tableModel, RowTableModel rowTableModel, TableLayout tableLayout) {
        super(tableModel);
        this.helper = helper;
        // rowTableModel serves only the NumberedTableModel check, while the table displays the
        // separate tableModel passed to super.
        this.tableModel = rowTableModel;
        this.tableLayout = tableLayout;
    }

    public void doLayout() {
        if (tableModel instanceof NumberedTableModel) {
            int width = ColumnLayoutUtils.getColumnWidth(this, 0) + 15;
            TableColumn tableColumn = getColumnModel().getColumn(0);
            tableColumn.setPreferredWidth(width);
            tableColumn.setMaxWidth(width);
        }
        if (tableLayout != null) {
            tableLayout.layout(this);
        }
        super.doLayout();
    }

}
