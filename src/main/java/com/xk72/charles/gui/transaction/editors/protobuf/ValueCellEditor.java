/*
 * A text-field cell editor started by a double-click. It opens with the text of the row's protobuf
 * node, read from column 0, when that text is not null, and otherwise with the cell's own value.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeNode;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Edits a protobuf value as the text it is shown with.
 */
final class ValueCellEditor extends DefaultCellEditor {
   ValueCellEditor() {
      super(new JTextField());
      // Needs two clicks, so a single click only selects the row without starting an edit.
      setClickCountToStart(2);
   }

   @Override
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
      // Reads the node from column 0 of the same row, not from the cell being edited.
      Object node = table.getValueAt(row, 0);
      return super.getTableCellEditorComponent(table, node instanceof ProtobufTreeNode && ((ProtobufTreeNode) node).getText() != null
            ? ((ProtobufTreeNode) node).getText() : value, isSelected, row, column);
   }
}
