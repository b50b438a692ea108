package com.xk72.charles.gui.lib.actions;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Expands the given paths and everything below them.
 */
public class ExpandPathAction extends AbstractAction {
  private final JTree tree;
  private final TreePath[] paths;

  public ExpandPathAction(JTree tree, TreePath[] paths) {
    super("Expand All");
    this.tree = tree;
    this.paths = paths;
  }

  /**
   * True when at least one of the paths has children.
   */
  public static boolean canExpand(JTree tree, TreePath[] paths) {
    for (TreePath path : paths) {
      if (!tree.getModel().isLeaf(path.getLastPathComponent())) {
        return true;
      }
    }
    return false;
  }

  public void actionPerformed(ActionEvent e) {
    for (TreePath path : paths) {
      expand(path);
    }
  }

  private void expand(TreePath path) {
    Object node = path.getLastPathComponent();
    int count = tree.getModel().getChildCount(node);
    if (count == 0) {
      return;
    }
    tree.expandPath(path);
    for (int i = 0; i < count; i++) {
      expand(path.pathByAddingChild(tree.getModel().getChild(node, i)));
    }
  }
}
