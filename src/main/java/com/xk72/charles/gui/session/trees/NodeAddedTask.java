/*
 * Carries a child-added model event onto the event dispatch thread. When run, it passes the parent
 * and the new child to the session tree model's onChildAdded.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class NodeAddedTask implements Runnable {
  private ModelNode source;
  private ModelNode subject;
  private SessionStructureTreeBuilder builder;

  NodeAddedTask(SessionStructureTreeBuilder builder, ModelNode source, ModelNode subject) {
    this.builder = builder;
    this.source = source;
    this.subject = subject;
  }

  @Override
  public final void run() {
    builder.model.onChildAdded(source, subject);
  }
}
