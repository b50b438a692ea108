package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Removes the nodes, and everything below them, from the session.
 */
public class ClearAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ClearAction(ModelNode[] nodes) {
    super("Clear");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    for (ModelNode node : nodes) {
      // A node without a parent, such as the root, is skipped.
      if (node.getParent() != null) {
        removeTree(node.getParent(), node);
      }
    }
  }

  /**
   * Removes the node from its parent, leaves first, so that listeners hear of each transaction
   * that goes.
   */
  static void removeTree(ModelNode parent, ModelNode node) {
    List<ModelNode> children;
    // The children are copied under the node's lock, because removing them while walking the live
    // list would change it underneath.
    synchronized (node) {
      children = new ArrayList<ModelNode>(node.getChildren());
    }
    for (ModelNode child : children) {
      removeTree(node, child);
    }
    // The node is removed only after all its children.
    parent.removeChild(node);
  }

  /**
   * The top of the tree that the node is in: the session.
   */
  static ModelNode rootOf(ModelNode node) {
    while (node.getParent() != null) {
      node = node.getParent();
    }
    return node;
  }

  /**
   * Also true when the node is the ancestor itself.
   */
  static boolean isUnder(ModelNode node, ModelNode ancestor) {
    for (ModelNode n = node; n != null; n = n.getParent()) {
      if (n == ancestor) {
        return true;
      }
    }
    return false;
  }
}
