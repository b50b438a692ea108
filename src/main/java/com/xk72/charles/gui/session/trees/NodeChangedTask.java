/*
 * Carries a node-changed model event onto the event dispatch thread. When run, it hands the
 * changed node to the session tree model.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class NodeChangedTask implements Runnable {
  private ModelNode source;
  private SessionStructureTreeBuilder builder;

  NodeChangedTask(SessionStructureTreeBuilder builder, ModelNode source) {
    this.builder = builder;
    this.source = source;
  }

  @Override
  public final void run() {
    builder.model.onNodeChanged(source);
  }
}
