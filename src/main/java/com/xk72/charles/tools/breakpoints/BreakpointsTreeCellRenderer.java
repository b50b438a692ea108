package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.IconUtils;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Shows a held exchange with the pending icon; its text is the session's own (request or
 * response, method and URL).
 */
final class BreakpointsTreeCellRenderer extends CharlesTreeCellRenderer {
  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
    // The superclass sets the text and colours; only the icon is replaced below.
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // The value may be a tree node wrapping the session or the session itself; both get the icon.
    Object session = value instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) value).getUserObject() : value;
    if (session instanceof BreakpointSession) {
      setIcon(IconUtils.getIcon("pending", "tree"));
    }
    return this;
  }
}
