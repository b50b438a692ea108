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
        this.tableModel = rowTableModel;
        this.tableLayout = tableLayout;
    }

    public void doLayout() {
        if (tableModel instanceof NumberedTableModel) {
            int i = 0;
            JTable jTable;
            int j;
            TableColumn tableColumn;
            int k = (j = ColumnLayoutUtils.getColumnWidth(jTable = this, i)) + 15;
            (tableColumn = jTable.getColumnModel().getColumn(0)).setPreferredWidth(k);
            tableColumn.setMaxWidth(k);
        }
        if (tableLayout != null) {
            tableLayout.layout(this);
        }
        super.doLayout();
    }

}
