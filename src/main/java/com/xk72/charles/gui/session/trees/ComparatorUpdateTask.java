/*
 * Applies a new child comparator to the builder's session tree model when run. The builder queues
 * it with SwingUtilities.invokeLater, so the reordering happens on the event dispatch thread.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.Comparator;

final class ComparatorUpdateTask implements Runnable {
  private ModelNode node;
  private Comparator comparator;
  private SessionStructureTreeBuilder builder;

  ComparatorUpdateTask(SessionStructureTreeBuilder builder, ModelNode node, Comparator comparator) {
    this.builder = builder;
    this.node = node;
    this.comparator = comparator;
  }

  @Override
  public final void run() {
    builder.model.setComparator(node, comparator);
  }
}
