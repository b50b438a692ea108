/*
 * Renders session tree rows with the base renderer, then swaps in an icon chosen for the model
 * node. It accepts either a bare ModelNode, as SessionTreeModel supplies, or a
 * DefaultMutableTreeNode wrapping one, as SequenceTreeBuilder supplies. When no icon name exists,
 * or the value is not a model node, the base renderer's icon stays.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.NodeIcons;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconUtils;
import com.xk72.charles.model.ModelNode;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionTreeCellRenderer extends CharlesTreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    Object modelNode = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
    if (modelNode instanceof ModelNode) {
      String iconName = NodeIcons.getIconName((ModelNode) modelNode);
      if (iconName != null) {
        setIcon(IconUtils.getIcon(iconName, "tree"));
      }
    }
    return this;
  }
}
