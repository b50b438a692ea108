package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufMessageNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseEvent;

/**
 * The protobuf editor's popup: add or remove an element of a repeated message field, clear a
 * message to its defaults or drop its unknown fields; then the transaction's items.
 */
final class ProtocolBuffersEditorPopupMenu extends TransactionViewerPopupMenu {

   ProtocolBuffersEditorPopupMenu(Transaction transaction) {
      super(transaction);
   }

   @Override
   protected void prepare(MouseEvent event) {
      JTreeTable table = (JTreeTable) event.getSource();
      int row = table.rowAtPoint(event.getPoint());
      // A click below the last row gives -1 and leaves only the transaction's items.
      Object value = row >= 0 ? table.getValueAt(row, 0) : null;
      if (value instanceof ProtobufMessageNode) {
         final ProtobufMessageNode node = (ProtobufMessageNode) value;
         // Add and Remove Element only for an element of a repeated field.
         if (node.isRepeatedElement()) {
            add(item("Add Element", node::addElement));
            add(item("Remove Element", node::removeElement));
         }
         // Offered for every message node.
         add(item("Clear Message", node::rebuildChildren));
         if (node.hasUnknownFields()) {
            // Shown only when the message has unknown fields.
            add(item("Remove Unknown Fields", node::removeUnknownFields));
         }
         addSeparator();
      }
      // The transaction's items always follow.
      super.prepare(event);
   }
}
