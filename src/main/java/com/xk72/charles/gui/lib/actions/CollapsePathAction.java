package com.xk72.charles.gui.lib.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Collapses the given paths and everything below them.
 */
public class CollapsePathAction extends AbstractAction {
  private final JTree tree;
  private final TreePath[] paths;

  public CollapsePathAction(JTree tree, TreePath[] paths) {
    super("Collapse All");
    this.tree = tree;
    this.paths = paths;
  }

  public void actionPerformed(ActionEvent e) {
    for (TreePath path : paths) {
      collapse(path);
    }
  }

  private void collapse(TreePath path) {
    Object node = path.getLastPathComponent();
    int count = tree.getModel().getChildCount(node);
    for (int i = 0; i < count; i++) {
      collapse(path.pathByAddingChild(tree.getModel().getChild(node, i)));
    }
    if (count > 0) {
      tree.collapsePath(path);
    }
  }
}
