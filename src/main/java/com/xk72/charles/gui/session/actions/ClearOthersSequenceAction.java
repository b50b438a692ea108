/*
 * Walks the tree from the first node's root and removes each timed item not among the given nodes,
 * descending through every other node; nodes that are not timed items are never removed, even when
 * left empty.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TimedItem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Removes from the session every transaction except the nodes.
 */
public class ClearOthersSequenceAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ClearOthersSequenceAction(ModelNode[] nodes) {
    super("Clear Others");
    this.nodes = nodes;
  }

  public void actionPerformed(ActionEvent e) {
    if (nodes.length > 0) {
      clearOthers(ClearAction.rootOf(nodes[0]), Arrays.asList(nodes));
    }
  }

  private static void clearOthers(ModelNode parent, List<ModelNode> kept) {
    List<ModelNode> children;
    synchronized (parent) {
      children = new ArrayList<ModelNode>(parent.getChildren());
    }
    for (ModelNode child : children) {
      // Timed items end the walk; their children are removed with them and never checked against
      // the kept list.
      if (child instanceof TimedItem) {
        if (!kept.contains(child)) {
          ClearAction.removeTree(parent, child);
        }
      }
      else {
        clearOthers(child, kept);
      }
    }
  }
}
