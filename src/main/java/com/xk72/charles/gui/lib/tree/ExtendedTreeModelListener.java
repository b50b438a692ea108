package com.xk72.charles.gui.lib.tree;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;

/**
 * A tree model listener that is also told when the content behind nodes was updated, as opposed
 * to their labels.
 */
public interface ExtendedTreeModelListener extends TreeModelListener {
  void treeNodesUpdated(TreeModelEvent e);
}
