/*
 * Orders sibling tree nodes for a sorted child list. The fixed root node sorts after every other
 * node, and a Path sorts before a Transaction; only the remaining pairs reach the wrapped
 * comparator. SessionTreeModel builds it with the Other Hosts node as root, which keeps that group
 * last among the session's children. It unwraps getComparator to report the user's comparator.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class NodeOrderComparator implements Comparator {
  private final ModelNode root;
  private final Comparator<ModelNode> comparator;

  public NodeOrderComparator(ModelNode root, Comparator<ModelNode> comparator) {
    this.root = root;
    this.comparator = comparator;
  }

  public final Comparator<ModelNode> getComparator() {
    return comparator;
  }

  private int compareNodes(ModelNode node, ModelNode other) {
    if (node == other) {
      return 0;
    }
    if (node == root) {
      return 1;
    }
    if (other == root) {
      return -1;
    }

    if (node instanceof Path && other instanceof Transaction) {
      return -1;
    }

    if (node instanceof Transaction && other instanceof Path) {
      return 1;
    }

    return comparator.compare(node, other);
  }

  @Override
  public final int compare(Object o1, Object o2) {
    ModelNode node = (ModelNode) o1;
    ModelNode other = (ModelNode) o2;
    if (node == other) {
      return 0;
    }
    // Example: compare(root, x) gives 1 and compare(x, root) gives -1, so the root lands after x
    // whichever argument it is.
    if (node == root) {
      return 1;
    }
    if (other == root) {
      return -1;
    }

    if (node instanceof Path && other instanceof Transaction) {
      return -1;
    }

    if (node instanceof Transaction && other instanceof Path) {
      return 1;
    }

    return comparator.compare(node, other);
  }
}
