package com.xk72.charles.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Visits a node and then, depth first, every node below it.
 */
public abstract class ModelNodeSink {
  /**
   * The node is visited before its children are read, so children that visit adds are walked as
   * well.
   */
  public void traverse(ModelNode node) {
    visit(node);
    List<ModelNode> children;
    // The children are copied under the node's lock, so visit may add or remove nodes without
    // disturbing the loop.
    synchronized (node) {
      children = new ArrayList<>(node.getChildren());
    }
    for (ModelNode child : children) {
      traverse(child);
    }
  }

  protected abstract void visit(ModelNode node);
}
