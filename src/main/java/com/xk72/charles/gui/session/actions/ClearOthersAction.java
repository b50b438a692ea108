/*
 * Walks the tree from the session root, keeping each node that is one of the given nodes or below
 * one, descending into nodes above one, and removing every other subtree whole.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Removes from the session every host, path and transaction that is not one of the nodes, above
 * one or below one.
 */
public class ClearOthersAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ClearOthersAction(ModelNode[] nodes) {
    super("Clear Others");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    if (nodes.length > 0) {
      // The first node's root is used for all of them; with no nodes nothing is removed.
      clearOthers(ClearAction.rootOf(nodes[0]));
    }
  }

  private void clearOthers(ModelNode parent) {
    List<ModelNode> children;
    synchronized (parent) {
      children = new ArrayList<ModelNode>(parent.getChildren());
    }
    for (ModelNode child : children) {
      if (isKept(child)) {
        continue;
      }
      // Example: keeping a path under host A, host A is above it and is descended, while host B is
      // removed with all it holds.
      if (isAboveKept(child)) {
        clearOthers(child);
      }
      else {
        ClearAction.removeTree(parent, child);
      }
    }
  }

  private boolean isKept(ModelNode node) {
    for (ModelNode kept : nodes) {
      if (ClearAction.isUnder(node, kept)) {
        return true;
      }
    }
    return false;
  }

  private boolean isAboveKept(ModelNode node) {
    for (ModelNode kept : nodes) {
      if (ClearAction.isUnder(kept, node)) {
        return true;
      }
    }
    return false;
  }
}
