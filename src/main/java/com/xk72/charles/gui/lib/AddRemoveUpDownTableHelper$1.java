/*
 * Action that moves a table's selected rows up by one through its RowTableModel. It then reselects
 * each moved row at the index moveRows returned, so the selection follows the rows.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

final class AddRemoveUpDownTableHelper$1 extends AbstractAction {
   final JTable table;

   AddRemoveUpDownTableHelper$1(JTable table) {
      super();
      this.table = table;
   }

   public final void actionPerformed(ActionEvent actionEvent) {
      int[] selectedRows = table.getSelectedRows();
      selectedRows = ((RowTableModel) table.getModel()).moveRows(selectedRows, -1);
      table.getSelectionModel().clearSelection();

      for (int row : selectedRows) {
         table.getSelectionModel().addSelectionInterval(row, row);
      }
   }
}
