package com.xk72.charles.model;

import java.util.EventObject;

/**
 * The source is the node whose children changed, or the node that changed; the subject is the
 * child added or removed (the changed node itself for a change).
 */
public class ModelEvent extends EventObject {
  private final ModelNode subject;

  public ModelEvent(ModelNode source, ModelNode subject) {
    super(source);
    this.subject = subject;
  }

  /**
   * For a change event this is the same node as the source.
   */
  public ModelNode getSubject() {
    return subject;
  }
}
