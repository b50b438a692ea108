/*
 * Tree model for the protobuf tree editor that lets only the value column of scalar field nodes be
 * edited, passing the typed text to the node. getContent hands the editor the message held by the
 * root node so it can be serialized.
 */
package com.xk72.charles.gui.transaction.editors.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufContent;
import com.xk72.charles.gui.transaction.viewers.protobuf.DescriptorNode;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeModel;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufScalarFieldNode;

public final class ProtocolBuffersTreeTableModel extends ProtobufTreeModel {
   public ProtocolBuffersTreeTableModel(ProtobufContent content) {
      super(content, false);
   }

   @Override
   public boolean isCellEditable(Object node, int column) {
      if ((node instanceof ProtobufScalarFieldNode) && (column == 2))
         return true;

      return false;
   }

   @Override
   public void setValueAt(Object aValue, Object node, int column) {
      if ((node instanceof ProtobufScalarFieldNode) && (column == 2)) {
         try {
            ProtobufScalarFieldNode valueNode = (ProtobufScalarFieldNode)node;
            // Text the node rejects is reported to the user instead of being thrown out of the
            // table's edit.
            valueNode.setValueText((String)aValue);
         } catch (Exception e) {
            CharlesContext.getInstance().error("An error occurred updating the value: " + e.getMessage());
         }
      }
   }

   public Object getContent() {
      Object root = getRoot();

      if (root instanceof DescriptorNode) {
         DescriptorNode contentNode = (DescriptorNode)root;
         return contentNode.getMessage();
      } else
         throw new IllegalStateException("Root node must be a ContentNode");
   }
}
