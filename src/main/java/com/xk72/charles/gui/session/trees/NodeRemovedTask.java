/*
 * Carries a child-removed model event onto the event dispatch thread. When run, it passes the
 * parent and the removed child to the session tree model's onChildRemoved.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

final class NodeRemovedTask implements Runnable {
  private ModelNode source;
  private ModelNode subject;
  private SessionStructureTreeBuilder builder;

  NodeRemovedTask(SessionStructureTreeBuilder builder, ModelNode source, ModelNode subject) {
    this.builder = builder;
    this.source = source;
    this.subject = subject;
  }

  @Override
  public final void run() {
    builder.model.onChildRemoved(source, subject);
  }
}
